package com.ralnoro.portlet.container.components.invocation;

import com.ralnoro.portlet.container.common.PortletRequestType;

import java.io.Serializable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs portlets for a portal request: at most one action, then a render of each window.
 */
public interface PortletInvoker {

	/**
	 * Handles window state changes and an action named in the URL, then renders the given render
	 * states. The titles are matched to the ids by position.
	 */
	List<InvocationResult> invokePortlets(List<Long> renderStateIds, List<String> portletTitles,
			HttpServletRequest request, HttpServletResponse response, String urlPrefix, String mimeType)
		throws InvocationException;

	/**
	 * Runs one action or render of one render state.
	 */
	InvocationResult invokePortlet(Serializable portletRenderStateId, String portletTitle,
			PortletRequestType requestType, HttpServletRequest request, HttpServletResponse response,
			String urlPrefix, String mimeType)
		throws InvocationException;
}
