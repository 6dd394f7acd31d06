package com.ralnoro.portlet.container.runtime.extensions;

import javax.portlet.PortletContext;
import javax.portlet.PortletSession;
import javax.servlet.http.HttpSession;

public interface SessionFactory {
	/**
	 * Attribute or parameter name for the client identifier. Interface fields are implicitly
	 * static, so this constant is shared by every implementation.
	 */
	public final String CLIENT_ID = "sas.portlet.container.client.id";
	
	/**
	 * Stores session information according to the 
	 * information provided by the targeted portal
	 * and the PC deployment descriptor. 
	 * 
	 * @param clientId The client identifier (see CLIENT_ID)
	 * 		  for which to store or retrieve the session 
	 * 		  data.
	 * @param windowId The identifier of the portlet window
	 * 		  using the session.
	 * @param portletContext The current PortletContext.
	 * @param session The HtTpSession encompassing the currently
	 * 		  running portlets.
	 * @param create Boolean indicating whether a session
	 * 		  should be created if none exists yet for the
	 * 		  client identifier.
	 * @return and implementation of the PortletSession
	 *         interface based on the executing portal's 
	 *         persistance mode and desired session persistance.
	 */
	public PortletSession getSession(String clientId, long windowId, PortletContext portletContext, HttpSession session, boolean create);

	/**
	 * Invalidates the current portlet session for a given 
	 * user. It will be removed from the session map and
	 * the session namespace will be flushed.
	 * 
	 * @param clientId The client identifier associated with the
	 * 		  session data to be invalidated.
	 */
	public void invalidateSession(String clientId);
}
