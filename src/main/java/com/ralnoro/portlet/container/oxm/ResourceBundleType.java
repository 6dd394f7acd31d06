package com.ralnoro.portlet.container.oxm;

/**
 * The text of a portlet.xml &lt;resource-bundle&gt; element.
 */
public class ResourceBundleType {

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
