package com.ralnoro.portlet.container.components.invocation;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Builds the portlet request and response objects of one invocation.
 */
public interface PortletInteractionFactory {

	/**
	 * Render and action requests take the same inputs, except that only a render request takes
	 * processedAction.
	 */
	RenderRequest createRenderRequest(HttpServletRequest request, PortletWindow dest, String urlPrefix,
			String mimeType, String clientId, boolean processedAction);

	/**
	 * The response takes the request built for the same invocation, so that request has to be
	 * created first.
	 */
	RenderResponse createRenderResponse(PortletRequest portletRequest, HttpServletRequest request,
			HttpServletResponse response, PortletWindow dest, String urlPrefix);

	ActionRequest createActionRequest(HttpServletRequest request, PortletWindow dest, String urlPrefix,
			String mimeType, String clientId);

	/**
	 * As with render, the action request is created before its response.
	 */
	ActionResponse createActionResponse(PortletRequest portletRequest, HttpServletRequest request,
			HttpServletResponse response, PortletWindow dest, String urlPrefix);

	/** Called when the request is done; stores its changed configuration. */
	void release(ActionRequest request);

	/** Called when the request is done; stores its changed configuration. */
	void release(RenderRequest request);
}
