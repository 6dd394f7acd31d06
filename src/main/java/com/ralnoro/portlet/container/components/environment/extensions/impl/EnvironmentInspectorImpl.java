/*
 * Answers questions about a portlet request: which window, portlet instance and page it targets,
 * and whether the current user may edit that portlet instance. The three identifier getters only
 * read fields of the request and return null when the request is not an ExtendedPortletRequest.
 * isPortletEditable alone reaches storage: it looks up the portlet instance through the
 * persistence manager and asks that manager for write permission. Instances are created by
 * ExtensionManagerImpl, which passes in its logger and persistence manager.
 */
package com.ralnoro.portlet.container.components.environment.extensions.impl;

import com.ralnoro.portal.data.model.PortletInstance;
import com.ralnoro.services.user.UserContextInterface;

import javax.portlet.PortletRequest;

class EnvironmentInspectorImpl
    implements com.ralnoro.portlet.container.runtime.extensions.EnvironmentInspector
{

	private static final String _loggingContext = EnvironmentInspectorImpl.class.getName();

	private com.ralnoro.webapp.components.Logger _logger;

	/**
	 * Used only by isPortletEditable, for the instance lookup and the write-permission check.
	 */
	private com.ralnoro.portal.persistence.PersistenceManager _persistenceManager; 
    

/**
 * Constructor requiring a Logger
 * @param logger logger
 * @param persistenceManager PersistenceManager instance
 */
	public EnvironmentInspectorImpl(com.ralnoro.webapp.components.Logger logger,com.ralnoro.portal.persistence.PersistenceManager persistenceManager)
	{

		_logger = logger;
		_persistenceManager = persistenceManager; 
	}

/**
 * Return the window id where the request is targeted.
 * @param request PortletRequest instance
 * @return window identifier
 */
	
	public String getWindowIdentifier(PortletRequest request)
	{
		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getWindowIdentifier START - request: "+request, _loggingContext);
		}
		
		// Stays null unless the request can be cast, so callers get null rather than an exception
		// for an unsupported request.
		String retval = null;
		com.ralnoro.portlet.container.components.invocation.ExtendedPortletRequest customRequest = null;
        
		// A request of another type fails here with a ClassCastException, which is logged at debug
		// level and turns into a null result; a null request casts without error and also ends up
		// returning null.
		try {
			customRequest = (com.ralnoro.portlet.container.components.invocation.ExtendedPortletRequest)request;
		} 
		catch (Throwable t) {
			_logger.debug_UseGeneric(t.getMessage(), _loggingContext, t);
			customRequest = null;
		}        

		if (customRequest != null)
			retval = customRequest.getWindowId();

		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getWindowIdentifier END - retval: "+retval, _loggingContext);
		}

		return retval;
	}

/**
 * Return the portlet the request is targeted to.
 * @param request PortletRequest instance
 * @return portlet identifier
 */
	
	public String getInstanceIdentifier(PortletRequest request)
	{
		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getInstanceIdentifier START - request: "+request, _loggingContext);
		}
		
		String retval = null;
		com.ralnoro.portlet.container.components.invocation.ExtendedPortletRequest customRequest = null;

		// Same cast-or-null pattern as getWindowIdentifier; only the field read from the request
		// differs.
		try {
			customRequest = (com.ralnoro.portlet.container.components.invocation.ExtendedPortletRequest)request;
		} 
		catch (Throwable t) {
			_logger.debug_UseGeneric(t.getMessage(), _loggingContext, t);
			customRequest = null;
		}

		if (customRequest != null)
			retval = customRequest.getInstanceId();

		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getInstanceIdentifier END - retval: "+retval, _loggingContext);
		}

		return retval;
	}

/**
 * Return the page id for the current page.
 * @param request PortletRequest instance
 * @return page identifier
 */
	
	public String getPageIdentifier(PortletRequest request)
	{
		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getPageIdentifier START - request: "+request, _loggingContext);
		}
        
		String retval = null;
		com.ralnoro.portlet.container.components.invocation.ExtendedPortletRequest customRequest = null;

		// Same cast-or-null pattern; a request that is not an ExtendedPortletRequest, or a null
		// request, yields a null page id.
		try {
			customRequest = (com.ralnoro.portlet.container.components.invocation.ExtendedPortletRequest)request;
		} 
		catch (Throwable t) {
			_logger.debug_UseGeneric(t.getMessage(), _loggingContext, t);
			customRequest = null;
		}        

		if (customRequest != null)
			retval = customRequest.getPageId();

		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getInstanceIdentifier END - retval: "+retval, _loggingContext);
		}

		return retval;
    }

/**
 * Return whether or not the portlet the request is targeted at can be edited.
 * @param request PortletRequest instance
 * @return true if editable, otherwise false
 */
	
	public boolean isPortletEditable(PortletRequest request)
	{
		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("isPortletEditable START - request: "+request, _loggingContext);
		}
        
		// False is the answer for every path that cannot prove write access: wrong request type,
		// no stored instance, or a persistence failure.
		boolean retval = false;

		// As the other methods give null, a request other than a BasePortletRequestImpl is not
		// editable.
		if (!(request instanceof com.ralnoro.portlet.container.components.invocation.impl.BasePortletRequestImpl))
			return retval;
		com.ralnoro.portlet.container.components.invocation.impl.BasePortletRequestImpl baseRequest =
		(com.ralnoro.portlet.container.components.invocation.impl.BasePortletRequestImpl)request;
	
		// The instance id, user context and session handle all come from the same request, so the
		// lookup and the permission check run as that request's user in that session.
		String portletInstanceId = baseRequest.getInstanceId();
		UserContextInterface user = baseRequest.getUserContext();
		com.ralnoro.portal.persistence.SessionHandle handle = baseRequest.getSessionHandle();
	
		try {
			PortletInstance portletInstance =
			(PortletInstance)_persistenceManager.fetchById(
			                                               user,
			                                               handle,
			                                               PortletInstance.class.getName(),
			                                               portletInstanceId,
			                                               true);
			// When no stored portlet instance matches the id, retval stays false; otherwise the
			// persistence manager's write check is the whole answer.
			if (portletInstance!=null) {
				retval = _persistenceManager.canWriteData(user,handle,portletInstance);
			}
		} 
		catch (com.ralnoro.portal.persistence.PersistenceException e) {
			// Lookup failures are logged at debug level only and not rethrown, so a storage error
			// reads to callers the same as not editable.
			_logger.debug("fetch portlet instance failed", _loggingContext, e, user);
		} catch (com.ralnoro.portal.persistence.InvalidHandleException e) {
			_logger.debug("fetch portlet instance failed", _loggingContext, e, user);
		}
	
		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("isPortletEditable END - retval: "+retval, _loggingContext);
		}

		return retval;
	}
}
