package com.ralnoro.portlet.container.runtime.extensions;

import java.util.List;
import java.util.Set;

import javax.portlet.PortletRequest;

/**
 * An extension that enables portlets to exchange data
 * through messages.  
 * 
 * 
 */

public interface MessageBus extends Extension {
	public static final String EXTENSION_NAME = "sas.portlet.container.extensions.message.bus"; //$NON-NLS-1$
	
	/**
	 * Gets all visible, top level (column) structures of the current page.
	 * The result will be the immediate children of the current page (ie. columns).
	 * 
	 * @param request The current <code>PortletRequest</code> being processed.
	 * 
	 * @return the list of first level page structures.
	 */
	public abstract List<VisibleEntity> getVisiblePageEntities(PortletRequest request);
	
	/**
	 * For the given container (a specific page or column) gets all of the decendent
	 * portlet names.  For pages, the result will be all portlets on the current page and
	 * all sub-columns/portals regardless of how deeply nested they are.
	 * 
	 * @param entity The page or column to find all of the decendent portlets for.
	 * 
	 * @return list of decendent portlet names.
	 */
	public abstract Set<String> getPortletNamesByPage(VisibleEntity entity);
	
	/**
	 * Retrieves an <code>Set</code> containing the names of portlets
	 * registered with the current portal
	 *
	 * @param request
	 *            The current <code>PortletRequest</code> being processed.
	 *            
	 * @return a set of existing portlet names.
	 */
	public abstract Set<String> getAllPortletNames(PortletRequest request);
	
	/**
	 * Retrieves an <code>Set</code> containing the names of pages
	 * registered with the current portal
	 *
	 * @param request
	 *            The current <code>PortletRequest</code> being processed.
	 *            
	 * @return a set of existing page names.
	 */
	public abstract Set<String> getAllPageNames(PortletRequest request);
	
	/**
	 * Sends the given message to all portlets using a synchronous call.
	 *
	 * @param request
	 *            The current <code>PortletRequest</code> being processed.
	 *            
	 * @param message
	 *            The message to be sent
	 *            
	 * @throws MessagingException
	 *            if the message could not be delivered
	 */
	public abstract void sendSyncMessageToAll(PortletRequest request, String message) throws MessagingException;

	/**
	 * Sends the given message to all portlets using an asynchronous call.
	 *
	 * @param request
	 *            The current <code>PortletRequest</code> being processed.
	 *            
	 * @param message
	 *            The message to be sent
	 *            
	 * @throws MessagingException
	 * 			  if the message could not be delievered
	 */
	public abstract void sendAsyncMessageToAll(PortletRequest request, String message) throws MessagingException;
	
	
	
	/**
	 * Sends the given message to the portlets of a page using a synchronous call.
	 *
	 * @param request
	 *            The current <code>PortletRequest</code> being processed.
	 *            
	 * @param pageName
	 * 			  the name of the page to send a message to
	 *            
	 * @param message
	 *            The message to be sent
	 *            
	 * @throws MessagingException
	 *            if the message could not be delivered
	 */
	public abstract void sendSyncMessageToPage(PortletRequest request, String pageName, String message) throws MessagingException;

	/**
	 * Sends the given message to the portlets of a page using an asynchronous call.
	 *
	 * @param request
	 *            The current <code>PortletRequest</code> being processed.
	 *            
	 * @param pageName
	 * 			  the name of the page to send a message to
	 *            
	 * @param message
	 *            The message to be sent
	 *            
	 * @throws MessagingException
	 * 			  if the message could not be delievered
	 */
	public abstract void sendAsyncMessageToPage(PortletRequest request, String pageName, String message) throws MessagingException;
	
	
	
	/**
	 * Sends the given message to a portlet using a synchronous call.
	 *
	 * @param request
	 *            The current <code>PortletRequest</code> being processed.
	 *            
	 * @param portletName
	 * 			  the name of the portlet to send a message to
	 *            
	 * @param message
	 *            The message to be sent
	 *            
	 * @throws MessagingException
	 *            if the message could not be delivered
	 */
	public abstract void sendSyncMessageToPortlet(PortletRequest request, String portletName, String message) throws MessagingException;

	/**
	 * Sends the given message to a portlet using an asynchronous call.
	 *
	 * @param request
	 *            The current <code>PortletRequest</code> being processed.
	 *            
	 * @param portletName
	 * 			  the name of the portlet to send a message to
	 *            
	 * @param message
	 *            The message to be sent
	 *            
	 * @throws MessagingException
	 * 			  if the message could not be delievered
	 */
	public abstract void sendAsyncMessageToPortlet(PortletRequest request, String portletName, String message) throws MessagingException;
	
	
	
	/**
	 * Sends the given message to a page or column using a synchronous call.
	 *
	 * @param request
	 *            The current <code>PortletRequest</code> being processed.
	 *            
	 * @param entity
	 * 			  the page or column to send a message to
	 *            
	 * @param message
	 *            The message to be sent
	 *            
	 * @throws MessagingException
	 *            if the message could not be delivered
	 */
	public abstract void sendSyncMessageToVisibleEntity(PortletRequest request, VisibleEntity entity, String message) throws MessagingException;

	/**
	 * Sends the given message to a page or column using an asynchronous call.
	 *
	 * @param request
	 *            The current <code>PortletRequest</code> being processed.
	 *            
	 * @param entity
	 * 			  the page or column to send a message to
	 *            
	 * @param message
	 *            The message to be sent
	 *            
	 * @throws MessagingException
	 * 			  if the message could not be delievered
	 */
	public abstract void sendAsyncMessageToVisibleEntity(PortletRequest request, VisibleEntity entity, String message) throws MessagingException;
}
