package com.ralnoro.portlet.container.oxm;

/**
 * The text of a portlet.xml &lt;name&gt; element.
 */
public class NameType {

	/**
	 * Trimmed text as read by PortletXmlHandler; null until set.
	 */
	private String _value;

	public String getValue() {
		return _value;
	}

	public void setValue(String value) {
		_value = value;
	}
}
