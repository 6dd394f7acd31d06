// Stand-in for the portlet toolkit's PreferencesException: a portlet preference could not be read or written.
package com.ralnoro.portal.portlet.toolkit.preferences;

public class PreferencesException extends Exception {

	private static final long serialVersionUID = 1L;

	public PreferencesException(String message, Throwable cause) {
		super(message, cause);
	}
}
