/*
 * Creates the portlet API request and response objects for the render and action phases, and
 * through release writes back any portlet configuration they changed. Each create method takes the
 * user context and session handle from the servlet request's session. The two request creators
 * also attach the portlet instance's configuration, creating and assigning a new one through the
 * persistence manager when the instance has none. Releasing a request reads the configuration and
 * the originating servlet request back from it. If the configuration is dirty, release stores the
 * configuration and its instance in one update call, then clears the dirty flag. Requests given to
 * release must be instances built by this factory, since they are cast to the concrete request
 * classes.
 */
package com.ralnoro.portlet.container.components.invocation.impl;

import com.ralnoro.portal.data.model.PortalDataInterface;
import com.ralnoro.portal.data.model.PortletConfiguration;
import com.ralnoro.portal.data.model.PortletInstance;
import com.ralnoro.portal.persistence.InvalidHandleException;
import com.ralnoro.portal.persistence.PersistenceException;
import com.ralnoro.portal.persistence.PersistenceManager;
import com.ralnoro.portal.persistence.SessionHandle;
import com.ralnoro.portal.persistence.StaleDataException;
import com.ralnoro.portlet.container.components.invocation.PortletInteractionFactory;
import com.ralnoro.portlet.container.components.invocation.PortletWindow;
import com.ralnoro.portlet.util.SessionUtil;
import com.ralnoro.services.InitializationException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.webapp.components.Logger;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Factory impl for Render and Action Request/Response objects
 * 
 */
public class PortletInteractionFactoryImpl implements PortletInteractionFactory {
    /**
     * Logging category passed, together with the user context, to every log call in this factory.
     */
    private static final String _loggingContext = 
        PortletInteractionFactoryImpl.class.getName();
	
    /**
     * Persistence manager used both to create missing configurations and to write dirty ones back.
     */
    private PersistenceManager _pm;
    private Logger _logger;
    
    /**
     * Only stores the collaborators; the checked exceptions in the signature are not raised by
     * anything in this body.
     */
    public PortletInteractionFactoryImpl(PersistenceManager pm, Logger logger)
        throws InitializationException, ServiceException,
            RemoteException, PersistenceException {
        
        
        _pm = pm;
        _logger = logger;
    }
    
	/**
	 * processedAction is passed unchanged to the render request, which tells it whether an action
	 * ran before this render.
	 */
	public RenderRequest createRenderRequest(HttpServletRequest request, 
	        PortletWindow dest, String urlPrefix, String mimeType, 
	        String clientId, boolean processedAction) {
	    
        UserContextInterface user = SessionUtil.getUserContext(request);
        SessionHandle handle = SessionUtil.getSessionHandle(request);
        
        RenderRequestImpl retval = new RenderRequestImpl(this, _logger, user, 
            handle, request, dest, urlPrefix, mimeType, clientId,
            processedAction);
        
        // The configuration is attached after construction; if loading it fails, the error is only
        // logged and the request is returned without a configuration.
        this.setConfiguration(retval, dest, user, handle);
        
        return retval;
	}
	
	/**
	 * Responses get the same user context and session handle as their request but no
	 * configuration, so they need nothing stored on release.
	 */
	public RenderResponse createRenderResponse(PortletRequest portletRequest,
	        HttpServletRequest request, HttpServletResponse response, 
	        PortletWindow dest, String urlPrefix) {
	    
        UserContextInterface user = SessionUtil.getUserContext(request);
        SessionHandle handle = SessionUtil.getSessionHandle(request);
        
		return new RenderResponseImpl(this, _logger, portletRequest, user, 
		    handle, response, dest, urlPrefix);
	}
	
	public ActionRequest createActionRequest(HttpServletRequest request, 
			PortletWindow dest, String urlPrefix, String mimeType, 
			String clientId) {
	    
        UserContextInterface user = SessionUtil.getUserContext(request);
        SessionHandle handle = SessionUtil.getSessionHandle(request);
        
        ActionRequestImpl retval = new ActionRequestImpl(this, _logger, user, 
            handle, request, dest, urlPrefix, mimeType, clientId);
        
        this.setConfiguration(retval, dest, user, handle);
        
        return retval;
	}
	
	public ActionResponse createActionResponse(PortletRequest portletRequest,
			HttpServletRequest request, HttpServletResponse response, 
			PortletWindow dest,	String urlPrefix) {
	    	 
        UserContextInterface user = SessionUtil.getUserContext(request);
        SessionHandle handle = SessionUtil.getSessionHandle(request);
        
		return new ActionResponseImpl(this, _logger, portletRequest, 
		    user, handle, response, dest, urlPrefix);
	}
	
	/**
	 * Counterpart of createActionRequest: it relies on the request carrying the configuration and
	 * originating servlet request that setConfiguration and the constructor stored.
	 */
	public void release(ActionRequest request)  {
	    
	    PortletConfiguration config = 
	        ((BasePortletRequestImpl)request).getPortletConfiguration();
        
        HttpServletRequest origRequest = 
            ((BasePortletRequestImpl)request).getOriginatingRequest();
        
        // User and session handle are taken again from the originating request so the update runs
        // in the same persistence session that loaded the configuration.
        UserContextInterface user = SessionUtil.getUserContext(origRequest);
        SessionHandle sessionHandle = SessionUtil.getSessionHandle(origRequest);
	    
		// store o/m object if dirty
		if (config.isDirty()) {
            _logger.debug("configuration is dirty in " + 
                "release(action)", _loggingContext, user);
            
            try {
                // The instance is read from the window's render state, the same source
                // setConfiguration used, so the configuration is stored against the instance it
                // came from.
                PortletInstance instance = 
                    ((ActionRequestImpl)request)._window.getRenderState().
                    getPortletInstance();
                
            	storeInstanceConfig(user, sessionHandle, config, instance);
            } catch (Exception e) {
                // Store failures are only logged, so release never throws; the configuration then
                // stays dirty, because the flag is cleared only after a successful update.
                _logger.error(e.getMessage(), _loggingContext, e, user);
            }
		}
	}
	    
	/**
	 * Action responses hold no resources; the body does nothing in either case.
	 */
	public void release(ActionResponse response)  {
		if (response != null) {
			//Nothing to release.
		}
	}

	/**
	 * Same flow as the action release, casting to RenderRequestImpl to reach the window's portlet
	 * instance.
	 */
	public void release(RenderRequest request)  {   
        
        PortletConfiguration config = 
            ((BasePortletRequestImpl)request).getPortletConfiguration();
        
        HttpServletRequest origRequest = 
            ((BasePortletRequestImpl)request).getOriginatingRequest();
        
        UserContextInterface user = SessionUtil.getUserContext(origRequest);
        SessionHandle sessionHandle = SessionUtil.getSessionHandle(origRequest);
        
		// store o/m object if dirty
		if (config.isDirty()) {
            _logger.debug("configuration is dirty in " + 
                "release(render)", _loggingContext, user);
            
            try {
                PortletInstance instance = 
                    ((RenderRequestImpl)request)._window.getRenderState().
                    getPortletInstance();
                
            	storeInstanceConfig(user, sessionHandle, config, instance);
            } catch (Exception e) {
                _logger.error(e.getMessage(), _loggingContext, e, user);
            }
		}
	}

	/**
	 * Render responses hold no resources; the body does nothing in either case.
	 */
	public void release(RenderResponse response)  {
		if (response != null) {
			//Nothing to release.
		}
	}
	
    /**
     * Retrieve the PortletInstance configuration from the user's 
     * workspace and set it as a property of the request.
     */
    private void setConfiguration(BasePortletRequestImpl request, 
            PortletWindow window, UserContextInterface user,
            SessionHandle handle) {
        
        if (_logger.isDebugEnabled(_loggingContext, user)) {
            _logger.debug("setConfiguration START - " +
                "request: " + request + " window: " + window,
                _loggingContext, user);
        }
        
        PortletConfiguration config = null;
        
        try {
            // The instance comes from the window's render state; getInstanceConfig may create and
            // assign a configuration as a side effect.
            config = getInstanceConfig(window.getRenderState().
                getPortletInstance(), user, handle);
                    
            // Reached only when loading succeeded; each of the three checked failures below skips
            // this step and is logged with its stack.
            request.setPortletConfiguration(config);
            
        } catch (RemoteException re) {
            _logger.error(re.getMessage(), _loggingContext, re, user);
            
        } catch (InvalidHandleException e) {
            _logger.error(e.getMessage(), _loggingContext, e, user);
        } catch (PersistenceException e) {
            _logger.error(e.getMessage(), _loggingContext, e, user);
        }
        
        _logger.debug("setConfiguration END", _loggingContext, user);
    }
    
    /**
     * Quick utility to get the configuration for the given portlet 
     * instance, creating one if the instance has none.
     */
    private PortletConfiguration getInstanceConfig(
        PortletInstance instance, UserContextInterface user,
        SessionHandle handle) throws 
            RemoteException,PersistenceException, 
            InvalidHandleException {
        
        if (_logger.isDebugEnabled(_loggingContext, user)) {
            _logger.debug("getInstanceConfig START - " +
                "instance: " + instance,
                _loggingContext, user);
        }
        
        // Configuration is created lazily, on the first request for an instance that has none.
        PortletConfiguration config = instance.getPortletConfig(); 
        
        if (config == null) {
            _logger.debug("config == null in " + 
                "getInstanceConfig", _loggingContext, user);
            //create a new configuration
            config = _pm.
                newInstance(user, handle, PortletConfiguration.class);
            
            // The new configuration is linked to the instance in memory here; it is persisted only
            // when a release finds it dirty and stores both.
            instance.assignPortletConfig(config);
        }
                
        // An empty preference set replaces null so later code can add preferences without checking
        // for null.
        if (config.getPreferenceInstances() == null) {
            _logger.debug("preferenceInstances == null in " + 
                "getInstanceConfig", _loggingContext, user);
            config.setPreferenceInstances(new HashSet());
        }
        
        if (_logger.isDebugEnabled(_loggingContext, user)) {
            _logger.debug("getInstanceConfig END - retval: " + config,
                _loggingContext, user);
        }
        
        return config;
    }
	    /**
	     * Store the instance configuration back to the persistent 
	     * store using the specified sessionHandle.
	     */
	    private void storeInstanceConfig(UserContextInterface user,
            SessionHandle sessionHandle, PortletConfiguration config, 
            PortletInstance instance) 
            throws RemoteException, PersistenceException, 
                InvalidHandleException, StaleDataException {
            
	        if (_logger.isDebugEnabled(_loggingContext, user)) {
	            _logger.debug(
	                "PortletInteractionFactoryImpl.storeInstanceConfig START - " + 
	                "sessionHandle: " + sessionHandle +
	                " instance: " + instance + "\n\n " +
	                "config: " + config.toString(),
	                _loggingContext, user);
	        } 
	        
	        // Configuration and instance go in a single update, so a newly assigned configuration
	        // and the instance's link to it are written together.
	        List<PortalDataInterface> updates = new ArrayList<PortalDataInterface>();
	        
	        updates.add(config);
	        updates.add(instance);
	        
	        _pm.update(user, sessionHandle, updates);
	        
	        // The dirty flag is cleared only after the update returns, so a failed store leaves
	        // the configuration marked for the next release.
	        config.isDirty(false);
	        
            _logger.debug("storeInstanceConfig END", 
                _loggingContext, user);
	    }

	
}
