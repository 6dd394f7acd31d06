package com.ralnoro.portlet.container.components.invocation;

import com.ralnoro.portal.persistence.PersistenceException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
 * Gives out the portlet windows of the requesting session and stores them back.
 */
public interface PortletWindowFactory {

	/**
	 * Windows belong to the requesting HTTP session. sessionDestroyed drops them when that session
	 * ends.
	 */
	PortletWindow getPortletWindow(HttpServletRequest request, Serializable renderStateId)
		throws PersistenceException;

	/** Writes the window's state back. */
	void releasePortletWindow(PortletWindow window);

	/** Forgets the windows of the given HTTP session. */
	void sessionDestroyed(String sessionId);
}
