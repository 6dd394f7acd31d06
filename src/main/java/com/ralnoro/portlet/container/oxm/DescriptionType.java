package com.ralnoro.portlet.container.oxm;

/**
 * A portlet.xml &lt;description&gt; element: its text and its xml:lang attribute (null when absent).
 */
public class DescriptionType {

	private String _value;
	/**
	 * Null when xml:lang is absent or empty, as read by PortletXmlHandler.
	 */
	private String _lang;

	public String getValue() {
		return _value;
	}

	public void setValue(String value) {
		_value = value;
	}

	public String getLang() {
		return _lang;
	}

	public void setLang(String lang) {
		_lang = lang;
	}
}
