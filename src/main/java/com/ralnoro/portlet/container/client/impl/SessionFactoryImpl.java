/*
 * Keeps portlet sessions by client id, creates them on demand and expires idle ones. getSession
 * returns an existing session or creates one backed either by local maps or by an HttpSession. If
 * an HttpSession turns up later, it attaches that session and then releases the client's
 * application map. A daemon timer runs SessionReaper every two minutes to invalidate sessions past
 * their timeout, plus any keys listed in the servlet context attribute
 * javax.portlet.expired.sessions.
 */
package com.ralnoro.portlet.container.client.impl;

import com.ralnoro.portlet.container.runtime.extensions.SessionFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.portlet.PortletContext;
import javax.portlet.PortletSession;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

public class SessionFactoryImpl implements SessionFactory
{
  
  public SessionFactoryImpl(int timeoutSeconds, boolean strictScoping, ServletContext context)
  {
    this._timeoutSeconds = timeoutSeconds;
    this._timer = new Timer(true);
    // The first run comes after 120,000 ms and then every 120,000 ms, on a daemon thread that does
    // not keep the JVM alive.
    this._timer.schedule(new SessionReaper(), 120000L, 120000L);
    this._useStrictScoping = strictScoping;
    this._context = context;
  }

  @Override
  public PortletSession getSession(String clientId, long windowId, PortletContext context, HttpSession parentSession, boolean create)
  {
    PortletSessionImpl retval = null;
    
   
      retval = this._sessions.get( clientId );
      // A session found while create is true skips the expiry check below.
      if( retval == null && create )
      {
          retval = createPortletSession(parentSession, context, clientId);
      }
      else
      {
        if( !create && retval != null )
        {
          // return null if the session has expired
          long currentTime = System.currentTimeMillis();
          long lastAccessedTime = retval.getLastAccessedTime();
          long lapsedTime = currentTime - lastAccessedTime;
          // The interval is in seconds: 1800 becomes 1,800,000 ms, and a session last accessed 31
          // minutes ago has 1,860,000 ms lapsed. Null is then returned, while the session stays in
          // the map for the reaper.
          long maxInactiveInterval = retval.getMaxInactiveInterval() * 1000L;
          // A non-positive interval never times out.
          if( maxInactiveInterval > 0 && lapsedTime > maxInactiveInterval )
          {
            retval = null;
          }        
        }
      
        if( retval != null )
        {
          // These are common operations on a session.
          retval.setLastAccessedTime(System.currentTimeMillis() );
        
          // Check to see if we need to add the parent.
          if( !retval.hasParentSession() && parentSession != null )
          {
            // Migrate and erase appSession
            retval.setParentSession(parentSession);
            // Runs only after setParentSession has emptied the application map, because
            // releaseAppSession throws on a non-empty one.
            releaseAppSession(clientId);
          }
        
        }
      }

    
    
    if( retval != null )
    {
      // The window id is set on every returned session, new ones included.
      retval.setWindowId(windowId);
    }
    
    return retval;
  }

  
  /**
   * Called from PortletSessionImpl.valueUnbound when its HttpSession drops the session.
   */
  void removeSession(PortletSessionImpl portletSession)
  {
    String id = portletSession.getClientId();
    synchronized(this._sessions)
    {
      this._sessions.remove(id);
    }
    
  }
  
  
  /**
   * Callers must empty the map first; any remaining entry raises IllegalStateException, and the
   * map stays registered.
   */
  void releaseAppSession(String clientId)
  {
    synchronized(this._appSessions)
    {
      Map<String,Object> appSession = this._appSessions.get(clientId);
      if( appSession != null && appSession.size() > 0 )
      {
        throw( new IllegalStateException( "releaseAppSession: Application session is not empty" ) );
      }
      
      this._appSessions.remove(clientId);
    }
  }
  
  /**
   * An unbound session shares the client's application map and gets a fresh portlet map plus the
   * configured timeout. A bound one takes its timing from its HttpSession.
   */
  private PortletSessionImpl createPortletSession( HttpSession parentSession, PortletContext context, String clientId )
  {
   
    PortletSessionImpl retval = null;
    
    if( parentSession == null )
    {
      retval = new PortletSessionImpl( getAppSession( clientId ), new HashMap<String,Object>(), context, this, clientId, this._useStrictScoping  );
      retval.setMaxInactiveInterval( this._timeoutSeconds );
    }
    else
    {
      retval = new PortletSessionImpl( parentSession, context, this, clientId, this._useStrictScoping );
    }
    
    synchronized(this._sessions)
    {
      this._sessions.put( clientId, retval );
    }
    return retval;
  }
  
  /**
   * Gets or creates the map under the map store's lock, so concurrent calls for one client receive
   * the same map.
   */
  private Map<String,Object> getAppSession( String clientId )
  {
    Map<String,Object> retval = null;
    
    synchronized(this._appSessions)
    {
      retval = this._appSessions.get( clientId );
      if( retval == null )
      {
        retval = new HashMap<String,Object>();
        this._appSessions.put( clientId, retval );
        retval = this._appSessions.get( clientId );
      }
    }
    return retval;
  }
  
  
  public void invalidateSession(String key)
  {
    PortletSessionImpl ps = this._sessions.remove(key);
    if( ps != null )
    {
      // invalidate empties the application map before releaseAppSession checks it.
      ps.invalidate();
      releaseAppSession(ps.getClientId());
    }
  }
  
  
  class SessionReaper extends TimerTask
  {

    public void run()
    {
      
      List<Object> toBeRemoved  = new ArrayList<Object>();
      long currentTime = System.currentTimeMillis();
      
      // Fetch the standard sessions
      Map<String,PortletSessionImpl> tmp = null;
      
      synchronized(SessionFactoryImpl.this._sessions)
      {
        // The scan iterates a copy taken under the lock, so sessions added or removed meanwhile do
        // not disturb the loop.
        tmp = new HashMap<String,PortletSessionImpl>(SessionFactoryImpl.this._sessions);
      }
      
      Iterator<String> iter = tmp.keySet().iterator();
      while(iter.hasNext())
      {
        Object key = iter.next();
        // This reads from the live map rather than the copy, so a session removed meanwhile gives
        // null here and is skipped.
        PortletSessionImpl ps = SessionFactoryImpl.this._sessions.get(key);
        if( ps == null )
        {
          continue;
        }
        // The interval is in seconds and the times in milliseconds; a non-positive interval
        // never times out.
        long threshold = currentTime - ps.getMaxInactiveInterval() * 1000L;
        
        try
        {
          // With the current time at 10,000,000 and an interval of 1800 seconds, the threshold is
          // 8,200,000, so a session last accessed at 8,000,000 is expired.
          if( ps.getMaxInactiveInterval() > 0 && ps.getLastAccessedTime() < threshold )
          {
            toBeRemoved.add(key);
          }
        }
        catch( IllegalStateException e )
        {
          // Get rid of this session
          iter.remove();
          releaseAppSession(ps.getClientId());
        }
      }
      
      
      // Fetch the binding sessions
      List<Object> expiredSessions = (List<Object>)SessionFactoryImpl.this._context.getAttribute("javax.portlet.expired.sessions");
      if( expiredSessions != null && expiredSessions.size() > 0 )
      {
        // The list is drained under its own lock, so keys added concurrently are either taken now
        // or left for the next run.
        synchronized( expiredSessions )
        {
          toBeRemoved.addAll(expiredSessions);
          expiredSessions.clear();
        }
        
      }
      
      // Walk through all PortletSession objects that have expired and remove them.
      Iterator<Object> removeIter = toBeRemoved.iterator();
      while(removeIter.hasNext())
      {
        // Keys from the context list are cast to String, so that list must hold client ids.
        String key = (String)removeIter.next();
        removeIter.remove();
        invalidateSession(key); 
      }
    }
    
  }
  
  /**
   * 1800 seconds, thirty minutes.
   */
  public static final int DEFAULT_TIMEOUT = 30*60;
  
  /**
   * Application-scope maps of unbound sessions, keyed by client id and shared with those sessions.
   */
  protected Map<String,Map<String,Object>> _appSessions = new Hashtable<String,Map<String,Object>>();
  /**
   * Live sessions keyed by client id.
   */
  protected Map<String,PortletSessionImpl> _sessions = new Hashtable<String,PortletSessionImpl>();
  protected ServletContext _context;
  private Timer _timer;
  private int _timeoutSeconds;
  private boolean _useStrictScoping = false;
}
