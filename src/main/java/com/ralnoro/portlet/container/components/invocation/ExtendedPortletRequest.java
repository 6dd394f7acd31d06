package com.ralnoro.portlet.container.components.invocation;

/**
 * Container ids of the portlet a request is for.
 */
public interface ExtendedPortletRequest {

	/** Id of the portlet instance. */
	String getInstanceId();

	/** Id of the render state, which is the window id. */
	String getWindowId();

	/**
	 * Returned as a String, whereas PortletWindow.getPageId returns a long.
	 */
	String getPageId();

	/** Guid of the portlet's registration. */
	String getPortletGuid();
}
