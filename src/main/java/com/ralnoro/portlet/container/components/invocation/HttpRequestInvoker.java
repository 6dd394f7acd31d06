package com.ralnoro.portlet.container.components.invocation;

import javax.servlet.http.HttpServletRequest;

/**
 * Follows a portlet's redirect on the server side.
 */
public interface HttpRequestInvoker {

	/**
	 * Fetches the window's redirect location, clears it, and returns the fetched body as the
	 * window's result.
	 */
	InvocationResult processSendRedirect(HttpServletRequest request, PortletWindow window) throws Exception;
}
