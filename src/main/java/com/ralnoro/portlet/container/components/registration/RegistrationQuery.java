package com.ralnoro.portlet.container.components.registration;

/**
 * Selects registrations by web application context name and portlet name; a name left unset
 * matches any value.
 */
public class RegistrationQuery {

	private String _webAppContextName;
	private String _portletName;

	public RegistrationQuery() {
	}

	public void setWebAppContextName(String webAppContextName) {
		_webAppContextName = webAppContextName;
	}

	/**
	 * Passing null makes the portlet name match any value again.
	 */
	public void setPortletName(String portletName) {
		_portletName = portletName;
	}

	/**
	 * Null fields act as wildcards, so a query with nothing set matches every registration.
	 */
	public boolean doesKeyMatch(String contextName, String portletName) {
		return (_webAppContextName == null || _webAppContextName.equals(contextName))
				&& (_portletName == null || _portletName.equals(portletName));
	}

	@Override
	public String toString() {
		return "RegistrationQuery[webAppContextName=" + _webAppContextName + ", portletName="
				+ _portletName + "]";
	}
}
