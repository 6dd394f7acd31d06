/*
 * Stores and fetches serializable values for a portlet request in a shared ContentCache. The
 * private scope keys an entry by portlet guid, window id and portlet session id; every other scope
 * keys it by the session id alone. Both methods reject one reserved key. Both cast the request to
 * ExtendedPortletRequest, so only requests of that type are accepted. Each call creates a portlet
 * session if none exists, because the session id is part of every key.
 */
package com.ralnoro.portlet.container.components.environment.extensions.impl;

import com.ralnoro.portlet.container.components.caches.ContentCache;
import com.ralnoro.portlet.container.components.invocation.ExtendedPortletRequest;
import com.ralnoro.portlet.container.runtime.extensions.ResponseCache;
import com.ralnoro.webapp.components.Logger;

import java.io.Serializable;

import javax.portlet.PortletRequest;

public class ResponseCacheImpl implements ResponseCache
{
	private static final String _loggingContext = ResponseCacheImpl.class.getName();
    private ContentCache _cache;
    private Logger _logger;
    
    public ResponseCacheImpl(ContentCache cache, Logger logger)
    {
        _cache = cache;
        _logger = logger;
    }
    
    /*
     * Save the value under the key associated with the portlet application and the portlet.
     */
    @Override
    public void store(PortletRequest request, String key,
            Serializable value, int storageScope,
            int expirationIntervalSeconds)
    {
        if(_logger.isDebugEnabled_UseGeneric(_loggingContext))
        {
            StringBuffer sbuf = new StringBuffer();
            sbuf.append("store START - request: ").append(request).append(" key: ").append(key);
            sbuf.append(" value: ").append(" storageScope: ").append(storageScope);
            sbuf.append(" expirationIntervalSeconds: ").append(expirationIntervalSeconds);

            _logger.debug_UseGeneric(sbuf.toString(), _loggingContext);
        }

        // The reserved response key is refused before the cache is touched. A null key throws
        // NullPointerException here.
        if(key.equals("javax.portlet.response"))
            throw new IllegalArgumentException();
        
        // A request that is not an ExtendedPortletRequest fails here with ClassCastException, in
        // either scope.
        ExtendedPortletRequest privateRequest = (ExtendedPortletRequest)request;
        
        // Any scope value other than private, including unknown integers, takes the shared branch.
        if(storageScope == ResponseCache.CACHE_SCOPE_PRIVATE)
        {
            String guid = privateRequest.getPortletGuid();
            String windowId = privateRequest.getWindowId();
            String sessionId = request.getPortletSession(true).getId();

            // Because the guid and window id are part of the arguments, the same key stored from
            // two windows of one portlet is passed to the cache as two separate entries.
            _cache.store(null, guid, windowId, sessionId, key, value, expirationIntervalSeconds);
        }
        else
        {
            String sessionId = request.getPortletSession(true).getId();
            
            // The session id fills all three identity slots, so the entry depends only on session
            // and key. Every portlet in that session passes the same arguments for the same key.
            _cache.store(null, sessionId,  sessionId,  sessionId,  key, value, expirationIntervalSeconds);
        }
        
        _logger.debug_UseGeneric("store END", _loggingContext);
    }

    /*
     * Returns the value associated with the active session/portlet window/requesting portlet application/portlet instance/key
     */
    @Override
    public Serializable fetch(PortletRequest request, String key, int storageScope)
    {
        if(_logger.isDebugEnabled_UseGeneric(_loggingContext))
        {
            StringBuffer sbuf = new StringBuffer();
            sbuf.append("fetch START - request: ").append(request).append(" key: ").append(key);
            sbuf.append(" value: ").append(" storageScope: ").append(storageScope);

            _logger.debug_UseGeneric(sbuf.toString(), _loggingContext);
        }
        
        if(key.equals("javax.portlet.response"))
            throw new IllegalArgumentException();

        ExtendedPortletRequest privateRequest = (ExtendedPortletRequest)request;
        
        // A fetch builds its arguments the same way store does, so a value is only found when the
        // same scope is used for both calls.
        if(storageScope == ResponseCache.CACHE_SCOPE_PRIVATE){
            String guid = privateRequest.getPortletGuid();
            String windowId = privateRequest.getWindowId();
            String sessionId = request.getPortletSession(true).getId();
            
            return _cache.fetch(null, guid, windowId, sessionId, key);
        }
        else
        {
            String sessionId = request.getPortletSession(true).getId();
            
            // Only this shared branch logs its result; the private branch returns straight from
            // the cache.
            Serializable retval = _cache.fetch(null, sessionId,  sessionId,  sessionId,  key);
            
            if(_logger.isDebugEnabled_UseGeneric(_loggingContext))
                _logger.debug_UseGeneric("fetch END - retval: " + retval, _loggingContext);
            
            return retval;
        }    
    }
}
