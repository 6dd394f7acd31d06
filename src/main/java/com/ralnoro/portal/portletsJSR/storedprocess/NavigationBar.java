package com.ralnoro.portal.portletsJSR.storedprocess;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * History of the pages shown in a stored process portlet's content frame, for its home, back,
 * forward and refresh buttons. The first page is home; a page visited after going back replaces
 * the pages that were ahead.
 */
public class NavigationBar implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<String> _pages = new ArrayList<String>();
	/**
	 * Index of the current page in _pages; -1 only while the list is empty. The rule -1 <=
	 * _current < _pages.size() holds throughout.
	 */
	private int _current = -1;
	private String _imagePath = null;

	/** URL of the folder that holds the button images, ending with "/". */
	public String getImagePath() {
		return _imagePath;
	}

	public void setImagePath(String imagePath) {
		_imagePath = imagePath;
	}

	/** The page to show, or null while nothing has been visited. */
	public String getCurrentUrl() {
		return _current < 0 ? null : _pages.get(_current);
	}

	/** Makes url the current page; the pages ahead of the current one are dropped. */
	public void navigateTo(String url) {
		// For example, pages [A, B, C] with B current become [A, B, D] after navigateTo(D), and D
		// is current.
		_pages.subList(_current + 1, _pages.size()).clear();
		_pages.add(url);
		_current++;
	}

	public void navigateForward() {
		// At the last page, or with no pages, nothing changes.
		if (_current < _pages.size() - 1) {
			_current++;
		}
	}

	public void navigateBackward() {
		if (_current > 0) {
			_current--;
		}
	}

	public void navigateHome() {
		// When already home or empty, nothing changes.
		if (_current > 0) {
			_current = 0;
		}
	}

	/** Forgets every page, so that the next view starts again at the stored process's own URL. */
	public void reset() {
		_pages.clear();
		_current = -1;
	}
}
