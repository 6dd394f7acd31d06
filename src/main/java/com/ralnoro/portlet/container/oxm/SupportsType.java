package com.ralnoro.portlet.container.oxm;

import java.util.ArrayList;
import java.util.List;

/**
 * A portlet.xml &lt;supports&gt; element: one MIME type and its portlet modes.
 */
public class SupportsType {

	/**
	 * A repeated mime-type replaces the earlier one; modes keep document order.
	 */
	private MimeTypeType _mimeType;
	private List<PortletModeType> _portletMode = new ArrayList<PortletModeType>();

	public MimeTypeType getMimeType() {
		return _mimeType;
	}

	public void setMimeType(MimeTypeType mimeType) {
		_mimeType = mimeType;
	}

	/** The live list, never null. */
	public List<PortletModeType> getPortletMode() {
		return _portletMode;
	}
}
