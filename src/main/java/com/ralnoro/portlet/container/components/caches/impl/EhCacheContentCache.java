/*
 * Caches serializable results in Ehcache, with one cache per guid whose entries are keyed by
 * window id, session id and key. store wraps each result in a ResultRecord carrying an absolute
 * expiry time, and fetch drops a record on read once that time has passed, on top of the cache's
 * own time-to-live and idle limits. Every public path checks the shared _isDisabled flag and goes
 * through getCache. Any cache error routed to handleCacheException turns caching off for this
 * instance and shuts the CacheManager down, after which store, fetch and clear only log and
 * return.
 */
package com.ralnoro.portlet.container.components.caches.impl;

import com.ralnoro.midtier.components.events.SessionListener;
import com.ralnoro.portlet.container.components.caches.ContentCache;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.webapp.components.Logger;

import java.io.Serializable;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.ObjectExistsException;

/**
 * An EHCache-based implementation of ContentCache.
 *
 */
public class EhCacheContentCache implements ContentCache, SessionListener {

    private static final String _loggingContext = EhCacheContentCache.class.getName();

    private static final long serialVersionUID = 1249432819614095714L;

    /**
     * Time to live: seconds
     */
    private static long MAX_TTL_SECS = 3600;
  
    /**
     * Maximum time to idle seconds; 
     */
    private static long MAX_IDLE_SECS  = 1800;
    

    private CacheManager _cacheManager;

    private Logger _logger;
    
    private boolean _isDisabled = false;

    /**
     * If the singleton manager can't be obtained, caching is disabled at once, so _cacheManager is
     * null only while _isDisabled is true; no user exists yet, so null is passed.
     */
    public EhCacheContentCache(Logger logger) {
        _logger = logger;
        try 
        {
            _cacheManager = CacheManager.getInstance();
        } catch (CacheException e) {
            handleCacheException(null, e);
        }
    }
    

    @Override
    public void store(UserContextInterface user, String guid, String windowId, String sessionId, String key,
            Serializable result, int expirationIntervalSeconds) {
        
        if (_isDisabled)
        {
            _logger.debug("Cache is disabled in store.", _loggingContext, user);
            return;
        }
        
        // Passing true creates the guid's cache on the first store; fetch and clear pass false, so
        // a lookup never creates one.
        Cache cache = getCache(user, guid, true);
        if (cache != null) {
            // Expiry is kept in the record as an absolute time; for example 60 seconds stored at
            // time T expires at T + 60000 ms. The multiply is long arithmetic, so a long interval
            // does not overflow.
            ResultRecord record = new ResultRecord(result, System.currentTimeMillis()
                    + (expirationIntervalSeconds * 1000L));
            // Entries of one guid share a cache and are told apart by the combined window, session
            // and key string.
            Element cacheElement = new Element(buildKey(windowId, sessionId, key), record);
            cache.put(cacheElement);
        }
        else
        {
            _logger.debug("Cache is null in store.", _loggingContext, user);
        }
    }

    @Override
    public Serializable fetch(UserContextInterface user, String guid, String windowId,
            String sessionId, String key) {
        Serializable retval = null;

        if (_isDisabled)
        {
            _logger.debug("Cache is disabled in fetch.", _loggingContext, user);
            return retval;
        }
        long currentTime = System.currentTimeMillis();

        Cache cache = getCache(user, guid, false);

        if (cache != null) {
            String entryKey = buildKey(windowId, sessionId, key);

            try {
                Element cacheElement = cache.get(entryKey);

                if (cacheElement != null) {
                    // The record's own expiry is checked here, so an entry ends at the earlier of
                    // its interval and the cache's limits; equal times still count as valid
                    // because the test is strictly greater.
                    ResultRecord record = (ResultRecord) cacheElement.getValue();

                    // check and see if expiration time is < current time
                    if (currentTime > record.expirationTime) {
                        // remove the cache item, it expired.
                        cache.remove(entryKey);
                    } else {
                        // result still good, use it.
                        retval = record.result;
                    }
                }
            } catch (CacheException e) {
               // A failed get turns caching off for every later call, and this caller sees a miss.
               handleCacheException(user, e);
               retval = null;
            }
        }
        else
        {
            _logger.debug("Cache is null in fetch.", _loggingContext, user);
        }

        return retval;
    }

    @Override
    public void clear(UserContextInterface user, String guid, String windowId, String sessionId,
            String key) {
        
        if (_isDisabled)
        {
            _logger.debug("Cache is disabled in clear.", _loggingContext, user);
            return;
        }
        
        Cache cache = getCache(user, guid, false);

        if (cache != null) {

            String entryKey = buildKey(windowId, sessionId, key);

            try
            {   
                cache.remove(entryKey);
            }
            catch (Exception e)
            {
                // Any exception from remove, not only CacheException, disables caching.
                handleCacheException(user, e);
            }
        }
        else
        {
            _logger.debug("Cache is null in clear.", _loggingContext, user);
        }
    }
    

    public void sessionCreated(String sessionId) {
    }

    public void sessionDestroyed(String sessionId) {
        if (_isDisabled)
        {
            return;
        }
        
        // Drops the whole cache registered under the session id as its name; the disabled check
        // also covers a manager that was never obtained.
        _cacheManager.removeCache(sessionId);   
    }

    private String buildKey(String windowId, String sessionId, String key) {
        // For window "w1", session "s9" and key "k" this yields "w1!s9!k"; the capacity is the
        // three lengths plus the two separators.
        StringBuffer buf = new StringBuffer(windowId.length() + sessionId.length() + key.length() + 2 );
        buf.append(windowId).append("!").append(sessionId).append("!").append(key);
        return buf.toString();
    }
    
    
    /**
     * Handles a cache exception, which implies that we should turn off caching.
     * @param e Exception that was generated.
     */
    private synchronized void handleCacheException(UserContextInterface user, Exception e)
    {
        // Synchronized and guarded so only the first failure logs and shuts the manager down; no
        // code sets the flag back, so caching stays off for this instance.
        if (_isDisabled)
        {
            return;
        }
        
        _isDisabled = true;
        
        _logger.error(e.getMessage(), _loggingContext, e, user);
    
        try
        {
           if (_cacheManager != null)
           {
               _cacheManager.shutdown();
           }
        }
        catch (Throwable t)
        {
            // Shutdown failures are logged and swallowed, so handling an error never throws to the
            // caller.
            _logger.error(t.getMessage(), _loggingContext, t, user);
        }
    }

    /**
     * Looks up the cache for the given guid, creating it if requested.
     * @return the cache, or null if caching is disabled or the cache doesn't exist
     */
    private synchronized Cache getCache(UserContextInterface user, String guid, boolean create)
    {
        // Synchronized so two threads storing under the same new guid can't both see no cache and
        // both add one.
        Cache retval = null;
        
        if (_isDisabled)
        {
            return retval;
        }
        
        try
        {
            retval = _cacheManager.getCache(guid);
           
            if (retval == null && create) {
               // Each guid cache keeps at most 500 elements in memory, does not overflow to disk,
               // is not eternal, and expires entries after an hour alive or half an hour unused.
               retval = new Cache(guid, 500, false, false, MAX_TTL_SECS, MAX_IDLE_SECS);
               _cacheManager.addCache(retval);
            }
        }
        catch (ObjectExistsException e)
        {
            // A failure here, including a cache already registered under this name, disables
            // caching and returns null.
            handleCacheException(user, e);
        }
        catch (CacheException e)
        {
            handleCacheException(user, e);
        } catch (IllegalStateException e) {
            handleCacheException(user, e);
        }
        
        return retval;
    }
}
