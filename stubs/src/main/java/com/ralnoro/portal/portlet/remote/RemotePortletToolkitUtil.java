// Stand-in for the portal's RemotePortletToolkitUtil: tells a remote portlet logoff request by its parameter.
package com.ralnoro.portal.portlet.remote;

import javax.servlet.http.HttpServletRequest;

public final class RemotePortletToolkitUtil {

	/** Request parameter that the portal sends with the value "true" when the user logs off. */
	public static final String LOGOFF_PARAM = "sas.remote.logoff";

	private RemotePortletToolkitUtil() {
	}

	public static boolean isLogoffRequest(HttpServletRequest request) {
		return "true".equalsIgnoreCase(request.getParameter(LOGOFF_PARAM));
	}
}
