/*
 * Hands out portlet windows and keeps them in a cache per HTTP session, keyed by render state id.
 * A lookup first checks the session's map and restores a cached window from persistence and
 * preferences. A window whose restore fails is evicted. On a miss, a new window is built from the
 * registry entry that matches the portlet's name and web app context, plus the page that holds the
 * portlet instance, and it is cached only if its portlet is available. Session destruction drops
 * the whole map for that session, and map creation, insertion and removal share the factory's
 * monitor.
 */
package com.ralnoro.portlet.container.components.invocation.impl;

import com.ralnoro.midtier.components.events.SessionListener;
import com.ralnoro.portal.data.model.PortalPage;
import com.ralnoro.portal.data.model.Portlet;
import com.ralnoro.portal.data.model.PortletRenderState;
import com.ralnoro.portal.persistence.PersistenceException;
import com.ralnoro.portal.persistence.SessionHandle;
import com.ralnoro.portlet.container.components.invocation.PortletWindow;
import com.ralnoro.portlet.container.components.invocation.PortletWindowFactory;
import com.ralnoro.portlet.container.components.persistence.PortletPersistenceHelper;
import com.ralnoro.portlet.container.components.preferences.PortletPreferencesManager;
import com.ralnoro.portlet.container.components.registration.PortletRegistry;
import com.ralnoro.portlet.container.components.registration.Registration;
import com.ralnoro.portlet.container.components.registration.RegistrationQuery;
import com.ralnoro.portlet.container.runtime.extensions.RenderStateMachine;
import com.ralnoro.portlet.util.SessionUtil;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.webapp.components.Logger;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Registered as a session listener so the per-session caches are released when the container
 * destroys a session.
 */
public class PortletWindowFactoryImpl 
implements PortletWindowFactory, SessionListener 
{
    private static final String _loggingContext = 
            PortletWindowFactoryImpl.class.getName();
    private PortletRegistry _portletRegistry;
    private RenderStateMachine _renderStateMachine; 
    private PortletPersistenceHelper _persistenceHelper;
    private PortletPreferencesManager _prefsManager;
    private Logger _logger;
    /**
     * The outer key is the HTTP session id and the inner key is a render state id. Both maps are
     * Hashtables, so null keys or values throw NullPointerException.
     */
    private Map<String, Map<Serializable, PortletWindow>> _caches = 
            new Hashtable<String, Map<Serializable, PortletWindow>>();

    
    
    public PortletWindowFactoryImpl(PortletRegistry registry,
            PortletPersistenceHelper persistenceHelper,
            RenderStateMachine renderStateMachine,
            PortletPreferencesManager prefsManager,
            Logger logger) 
    {
        _portletRegistry   = registry;
        _renderStateMachine = renderStateMachine;
        _persistenceHelper = persistenceHelper;
        _prefsManager      = prefsManager;
        _logger            = logger;
    }
        
    
    /**
     * Returns a restored window for the render state, or null if none can be built. A null result
     * is not cached, so the next call for the same id tries again from scratch.
     */
    public PortletWindow getPortletWindow(HttpServletRequest request,
                                          PortletRenderState renderState)
        throws PersistenceException
    {
        HttpSession session = request.getSession();
        // The id is boxed as a Long, and that key is used for both the cache read and the later
        // put, so lookups only match entries stored by this path.
        Long id = new Long(renderState.getId());
        // Besides reading, this call creates an empty map for the session if it has none yet.
        PortletWindow retval = getFromCache(request, id);
        UserContextInterface user = SessionUtil.getUserContext(request); 
        
        if (retval != null) {
            _logger.debug("portletWindow in cache in getPortletWindow", 
                          _loggingContext, user);
            // Even a cached window is restored on every request, so its state reflects what
            // persistence holds now. Any exception there discards the cached copy.
            try {
                ((PortletWindowImpl) retval).restore(_persistenceHelper, 
                                                     _prefsManager);
            } catch (Exception e) {
                _logger.debug(e.getMessage(), _loggingContext, e, user);
                retval = null;
            }
            if (retval == null) {
                _logger.debug("Removing portletWindow from cache in " +
                              "getPortletWindow", 
                              _loggingContext, user);
                // Evicting the last entry also drops the session's map; setInCache below recreates
                // it.
                removeFromCache(session.getId(), id, user);
            }
        }
            
        if (retval == null) {
            _logger.debug("portletWindow not in cache in getPortletWindow", 
                          _loggingContext, user);
            // When it is reached after a failed restore, this builds a brand new window rather
            // than retrying the old one.
            retval = createPortletWindow(request, renderState);
            // A window whose portlet is unavailable is still returned to the caller but never
            // cached. For example, two requests for render state 7 with an unavailable portlet
            // each call createPortletWindow.
            if ((retval != null) && (retval.isPortletAvailable()))  {
                _logger.debug("Adding portletWindow to cache in " +
                              "getPortletWindow", 
                              _loggingContext, user);
                setInCache(session.getId(), id, retval, user);
            }
        }
        return retval;                
    }

    
    /**
     * Resolves the id to a render state through persistence, then delegates to the method above. A
     * PersistenceException from either step is swallowed, and the result is null.
     */
    public PortletWindow getPortletWindow(HttpServletRequest request,
                                          Serializable renderStateId)
        throws PersistenceException
    {
        PortletWindow retval = null;
        HttpSession session = request.getSession(); 
        UserContextInterface user = SessionUtil.getUserContext(request); 
        SessionHandle sessionHandle = SessionUtil.getSessionHandle(request);
        PortletRenderState prs = null;
        
        try {
            prs = _persistenceHelper.findRenderStateById(user,
                                                         sessionHandle,
                                                         renderStateId);
        
            retval = getPortletWindow(request, prs);
        } catch (PersistenceException e) {
            // The evicted key is the id as passed here, not the Long the other overload uses, so
            // it matches only if the caller passes an equal key.
            removeFromCache(session.getId(), renderStateId, user);
        }
        return retval;
    }
    
    
    /**
     * Saves the window's state and preferences back through persistence. The window must be a
     * PortletWindowImpl or the cast throws ClassCastException; the cache entry is left in place.
     */
    public void releasePortletWindow(PortletWindow window) {
        ((PortletWindowImpl) window).store(_persistenceHelper, 
                                           _prefsManager);
    }
    
    
    //-------------------------------------------------------------------------
    // L I S T E N E R   M E T H O D S
    //-------------------------------------------------------------------------
    public void sessionCreated(String id) {
    }
    
    
    /**
     * Not synchronized on the factory; it relies on the Hashtable's own locking. A later request
     * in the same session id gets a fresh, empty map.
     */
    public void sessionDestroyed(String id) {
        _caches.remove(id);
    }
    

    //-------------------------------------------------------------------------
    // P R I V A T E   M E T H O D S 
    //-------------------------------------------------------------------------
    private PortletWindow createPortletWindow(HttpServletRequest request, 
                                              PortletRenderState renderState) 
    {
        // Here the session handle is taken from the HttpSession, while the id-based
        // getPortletWindow takes it from the request.
        HttpSession session = request.getSession(); 
        UserContextInterface user = SessionUtil.getUserContext(request); 
        
        if (_logger.isDebugEnabled(_loggingContext, user)) {
            _logger.debug("createPortletWindow START - renderState: " + 
                          renderState, _loggingContext, user);
        }

        PortletWindow retval = null;
        // Without a matching registration no window is built and null is returned, which the
        // caller also treats as a cache miss.
        Registration registration = findRegistration(renderState, user); 

        if (registration == null) {
            _logger.debug("No registration found for PRS: " + renderState, 
                          _loggingContext, user);
        } else {
            PortalPage  page = null;
                
            try {
                page = _persistenceHelper.
                       findPageForPortletInstance(renderState.
                                                  getPortletInstance());
                
                SessionHandle sessionHandle = SessionUtil.
                                              getSessionHandle(session);
                // The window is restored right after construction, so a new window and a cached
                // one reach the caller in the same loaded state.
                retval = 
                    new PortletWindowImpl(user, 
                            sessionHandle,
                            renderState.getId(), 
                            registration, 
                            page,
                            _renderStateMachine,
                            _logger);
                ((PortletWindowImpl) retval).restore(_persistenceHelper, 
                                                     _prefsManager);
            } catch (Exception e) {
                // Failures in the page lookup, construction or restore are logged at error level
                // and turned into a null result rather than propagated.
                _logger.error(e.getMessage(), _loggingContext, e, user);
                retval = null;
            } 
        }
        if (_logger.isDebugEnabled(_loggingContext, user)) {
            _logger.debug("createPortletWindow END - retval: " + 
                          retval, _loggingContext, user);
        }
        return retval;        
    }
    
    
    private Registration findRegistration(PortletRenderState renderState,
                                          UserContextInterface user)
    {
        if (_logger.isDebugEnabled(_loggingContext, user)) {
            _logger.debug("findRegistration START - renderState: " +
                          renderState, _loggingContext, user);
        }
        
        RegistrationQuery query = new RegistrationQuery();
        // Requires the render state to carry a portlet instance with a portlet, or a
        // NullPointerException escapes to the caller.
        Portlet portlet = renderState.getPortletInstance().getPortlet();
        
        query.setPortletName(portlet.getName());        
        query.setWebAppContextName(portlet.getAppName());
        
        // The registry's result is returned as is and may be null when no registered portlet
        // matches both the name and the app context.
        Registration retval = _portletRegistry.lookup(query);
        
        if (_logger.isDebugEnabled(_loggingContext, user)) {
            _logger.debug("findRegistration END - retval: " +
                    retval, _loggingContext, user);        
        }
        return retval;
    }
    
    private PortletWindow getFromCache(HttpServletRequest request, 
                                       Long renderStateId) {
        HttpSession session = request.getSession(); 
        UserContextInterface user = SessionUtil.getUserContext(request); 
        
        if (_logger.isDebugEnabled(_loggingContext, user)) {
            _logger.debug("getFromCache START - renderStateId: " + 
                          renderStateId, _loggingContext, user);
        }

        String sessionId = session.getId();
        PortletWindow retval = null;
        Map<Serializable, PortletWindow> cache = null;
        
        // Creating the per-session map is guarded by the factory's lock, which setInCache and
        // removeFromCache hold too, so two concurrent requests in one session do not each put a
        // separate map and lose entries. The read below happens outside the lock and relies on the
        // Hashtable's own synchronization.
        synchronized (this) {
            cache = _caches.get(sessionId);
            if (cache == null) {
                _logger.debug("Creating cache in getFromCache", _loggingContext, user);
                cache = new Hashtable<Serializable, PortletWindow>();
                _caches.put(sessionId, cache);
            } 
        }
        
        // Yields null both for a newly created map and for an id that was never stored.
        retval = cache.get(renderStateId);
        
        if (_logger.isDebugEnabled(_loggingContext, user)) {
            _logger.debug("getFromCache END - retval: " + 
                          retval, _loggingContext, user);
        }
        return retval;        
    }

    
    /**
     * Recreates the session map if removeFromCache deleted it after it became empty. Synchronized
     * like getFromCache's map creation and removeFromCache, so no map is created twice or dropped
     * between the look-up and the put.
     */
    private synchronized void setInCache(String sessionId, 
                            Serializable renderStateId, 
                            PortletWindow window,
                            UserContextInterface user) 
    {
        if (_logger.isDebugEnabled(_loggingContext, user)) {
            _logger.debug("setInCache START - sessionId: " + 
                    sessionId + " renderStateId: " + renderStateId + 
                    " window: " + window, _loggingContext, user);            
        }
        
        // Because removeFromCache may have deleted the map, it is fetched again under the lock
        // instead of being reused from getFromCache.
        Map<Serializable, PortletWindow> cache = _caches.get(sessionId);
        // the session cache may have been dropped by removeFromCache
        if (cache == null) {
            cache = new Hashtable<Serializable, PortletWindow>();
            _caches.put(sessionId, cache);
        }
        // Replaces any window already stored under the same id, so the most recently built window
        // wins.
        cache.put(renderStateId, window);
        _logger.debug("setInCache END", _loggingContext, user);
   }
    
    
    private synchronized void removeFromCache(String sessionId, 
                                 Serializable renderStateId,
                                 UserContextInterface user)
    {

        if (_logger.isDebugEnabled(_loggingContext, user)) {
            _logger.debug("removeFromCache START - sessionId: " + 
                          sessionId + " renderStateId: " + renderStateId, 
                          _loggingContext, user);            
        }
        
        Map<Serializable, PortletWindow> cache = _caches.get(sessionId);
        
        // A window id that did not parse arrives as null, which a Hashtable cannot hold.
        if (cache != null && renderStateId != null) {
            cache.remove(renderStateId);
            // Emptied maps are removed, so a session with no cached windows holds no entry in the
            // outer map.
            if (cache.size() == 0) {
                _caches.remove(sessionId);
            }
        }
        _logger.debug("removeFromCache END", _loggingContext, user);                
    }
}
