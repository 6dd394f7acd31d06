/*
 * Groups the title, short title and keywords of one portlet. PortletXmlHandler sets each of them
 * from the portlet-info element, and a repeated child element replaces the value set before it.
 */
package com.ralnoro.portlet.container.oxm;

/**
 * A portlet.xml &lt;portlet-info&gt; element; each child is null when absent.
 */
public class PortletInfoType {

	private TitleType _title;
	private ShortTitleType _shortTitle;
	private KeywordsType _keywords;

	public TitleType getTitle() {
		return _title;
	}

	public void setTitle(TitleType title) {
		_title = title;
	}

	public ShortTitleType getShortTitle() {
		return _shortTitle;
	}

	public void setShortTitle(ShortTitleType shortTitle) {
		_shortTitle = shortTitle;
	}

	public KeywordsType getKeywords() {
		return _keywords;
	}

	public void setKeywords(KeywordsType keywords) {
		_keywords = keywords;
	}
}
