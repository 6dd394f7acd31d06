package com.ralnoro.portlet.container.common;

/**
 * The two kinds of portlet request. toString gives the value of the URL parameter sas.psc.action.
 */
public enum PortletRequestType {

	ACTION("action"),
	RENDER("render");

	private final String _code;

	private PortletRequestType(String code) {
		_code = code;
	}

	@Override
	public String toString() {
		return _code;
	}

	/**
	 * The type whose toString equals the given text, or null.
	 */
	public static PortletRequestType fromString(String code) {
		// Matching is exact and case-sensitive; a null or unknown code yields null.
		for (PortletRequestType type : values()) {
			if (type._code.equals(code)) {
				return type;
			}
		}
		return null;
	}
}
