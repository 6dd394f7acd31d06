/*
 * Implements a portlet session that keeps attributes in two in-memory maps until an HttpSession is
 * attached, then stores everything in that HttpSession. Portlet-scoped keys become per-window
 * names through NamespaceUtil and the window id, while application-scoped keys are used as given.
 * Before setParentSession runs, reads and writes use the maps and track access time and timeout
 * locally. Afterwards they delegate to the HttpSession, where this object also registers itself,
 * so that unbinding it there removes it from SessionFactoryImpl. Bound and unbound listener events
 * for map entries are raised by hand, since no HttpSession raises them.
 */
package com.ralnoro.portlet.container.client.impl;

import com.ralnoro.portlet.container.common.NamespaceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.portlet.PortletContext;
import javax.portlet.PortletSession;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class PortletSessionImpl
    implements Serializable, PortletSession, HttpSessionBindingListener
{

  /**
   * Creates a session that has no HttpSession yet: appResources becomes the application map,
   * portletResources the portlet map, and the access time starts equal to the creation time.
   */
  public PortletSessionImpl(Map<String, Object> appResources, Map<String,Object> portletResources,
      PortletContext context, SessionFactoryImpl factory, String clientId,
      boolean useStrictSessionScoping)
  {
    super();
    this._tempAppStore = appResources;
    this._tempStore = portletResources;
    this._context = context;
    this._creationTime = System.currentTimeMillis();
    this._lastAccessedTime = this._creationTime;
    this._sessionFactory = factory;
    this._clientId = clientId;
    this._useStrictSessionScoping = useStrictSessionScoping;
  }
  
  public PortletSessionImpl(HttpSession parentSession, PortletContext ctx, SessionFactoryImpl factory, 
      String clientId, boolean useStrictSessionScoping)
  {
    // Passing null maps means setParentSession finds nothing to migrate and only attaches the
    // HttpSession.
    this(null,null,ctx,factory,clientId, useStrictSessionScoping);
    this._context = ctx;
    setParentSession(parentSession);
  }
  
  /**
   * SessionFactoryImpl.getSession sets this on every session it returns, so portlet-scoped lookups
   * follow the window of the current request.
   */
  public void setWindowId(long windowId)
  {
    this._windowId = windowId;
  }
  
  public boolean hasParentSession()
  {
    return (this._parentSession != null);
  }
    
  /**
   * Moves every entry of both maps into parentSession and raises an unbound event on each value as
   * it leaves its map. Time tracking then passes to the HttpSession: the local access time and
   * interval become -1, and the creation time is taken from it. The maps are emptied and dropped,
   * which SessionFactoryImpl.releaseAppSession relies on, because it rejects a non-empty
   * application map.
   */
  public synchronized void setParentSession(HttpSession parentSession)
  {
    if( this._tempAppStore!= null && this._tempAppStore.size() > 0)
    {
      // Migrate unscoped attributes to external HttpSession.
      List<String> tmp = new ArrayList<String>(this._tempAppStore.keySet());
      // The keys are copied first because removing from the map while iterating its own key set
      // could break the iteration.
      Iterator<String> iter = tmp.iterator();
      while(iter.hasNext())
      {
        String key = iter.next();
        // runUnboundEvent returns the value it was given, so the removed value goes straight on to
        // the HttpSession.
        parentSession.setAttribute(key, runUnboundEvent(key,_tempAppStore.remove(key)));
      }
      this._tempAppStore.clear();
      this._tempAppStore = null;
    }
    
    if( this._tempStore != null && this._tempStore.size() > 0)
    {
      List<String> tmp = new ArrayList<String>(this._tempStore.keySet());
      Iterator<String> iter = tmp.iterator();
      while(iter.hasNext())
      {
        String key = iter.next();
        parentSession.setAttribute(key, runUnboundEvent(key,_tempStore.remove(key)));
      }
      this._tempStore.clear();
      this._tempStore = null;
    }
    
    this._parentSession = parentSession;
    this._creationTime = this._parentSession.getCreationTime();
    this._lastAccessedTime = -1;
    this._maxInactiveInterval = -1;
    // Registering under this name makes the servlet container call valueUnbound when the attribute
    // is removed or the HttpSession ends.
    this._parentSession.setAttribute("javax.portlet.session", this);
  }

  @Override
  public Object getAttribute(String key)
  {
    if ( key == null  )
    {
      throw new IllegalArgumentException();
    }
    
    if( this._invalidated )
    {
      throw new IllegalStateException();
    }
    
    // The one-argument get, set and remove methods all default to portlet scope.
    return getAttribute(key, PortletSession.PORTLET_SCOPE);
  }

  @Override
  public Object getAttribute(String key, int scope)
  {
    if ( key == null  )
    {
      throw new IllegalArgumentException();
    }
    
    if( this._invalidated )
    {
      throw new IllegalStateException();
    }
    
    String attributeName = null;
    switch( scope )
    {
      case PortletSession.APPLICATION_SCOPE:
        attributeName = key;
        break;
      
      case PortletSession.PORTLET_SCOPE:
        attributeName = NamespaceUtil.encode(_windowId, key, '?', true);
        break;
    }
    
    // For portlet scope the encoded name is looked up in the portlet map first and then in the
    // application map. For application scope only the application map, or the HttpSession, is
    // consulted.
    Object retval = fetchPrivateAttribute(attributeName, (scope == PortletSession.PORTLET_SCOPE));
    // Without strict scoping, a miss retries the bare key as an application attribute. For
    // example, a portlet-scope read of "color" with nothing under its encoded name returns the
    // application attribute "color" if one exists.
    if( retval == null && !this._useStrictSessionScoping )
    {
      retval = fetchPrivateAttribute(key, false);
    }
    
    return retval;
  }

  @Override
  public Enumeration<String> getAttributeNames()
  {
    if( this._invalidated )
    {
      throw new IllegalStateException();
    }
    
    return getAttributeNames(PortletSession.PORTLET_SCOPE);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Enumeration<String> getAttributeNames(int scope)
  {
    if( this._invalidated )
    {
      throw new IllegalStateException();
    }
    
    Enumeration<String> retval = null;
    
    switch( scope )
    {
      case PortletSession.APPLICATION_SCOPE:
        // Application scope returns all names, including the encoded names of portlet-scoped
        // attributes.
        retval = fetchPrivateAttributeNames();
        break;
      
      case PortletSession.PORTLET_SCOPE:
      {
        // Keeps only the names NamespaceUtil.verify accepts for this window, and decodes each back
        // to the key callers passed in.
        Vector<String> names = new Vector<String>();
        Enumeration<String> e = fetchPrivateAttributeNames();
        while(e.hasMoreElements())
        {
          String name = e.nextElement();
          if( NamespaceUtil.verify( _windowId, name, '?' ) )
          {
            name = NamespaceUtil.decode(name, _windowId);
            names.add(name);
          }
        }
        retval = names.elements();
        break;
      }
    }
    return retval;
  }

  @Override
  public long getCreationTime()
  {
    if( this._invalidated )
    {
      throw new IllegalStateException();
    }
    
    return this._creationTime;
  }

  @Override
  public String getId()
  {
    // Without an HttpSession the id is the client id. With one, it is the HttpSession id, an
    // underscore and the client id, so "A1" and "c7" give "A1_c7".
    if(this._parentSession == null)
    {
      return this._clientId;
    }
    
    StringBuffer buf = new StringBuffer(this._clientId.length() + this._parentSession.getId().length() + 1  );
    buf.append(this._parentSession.getId()).append("_").append(this._clientId);
    return buf.toString();
  }

  @Override
  public long getLastAccessedTime()
  {
    // Both this getter and getMaxInactiveInterval skip the invalidation check. They read from the
    // HttpSession when one is attached, and otherwise from the local fields.
    return getPrivateLastAccessedTime();
  }

  @Override
  public int getMaxInactiveInterval()
  {
    return getPrivateMaxInactiveInterval();
  }

  @Override
  public void invalidate()
  {
    if( this._invalidated )
    {
      throw new IllegalStateException();
    }
    
    if( this._tempAppStore != null )
    {
      // Notify attributes that are being removed.
      List<String> tmp = new ArrayList<String>(this._tempAppStore.keySet());
      Iterator<String> iter = tmp.iterator();
      while(iter.hasNext())
      {
        String key = iter.next();
        runUnboundEvent(key,_tempAppStore.remove(key));
      }
    }
    
    if( this._tempStore != null )
    {
      // Notify attributes that are being removed.
      List<String> tmp = new ArrayList<String>(this._tempStore.keySet());
      Iterator<String> iter = tmp.iterator();
      while(iter.hasNext())
      {
        String key = iter.next();
        runUnboundEvent(key,_tempStore.remove(key));
      }
    }
    
    // The HttpSession dies with the PortletSession
    if( this._parentSession != null )
    {
      try { this._parentSession.invalidate(); } catch( Throwable t) { };
    }
    
    this._invalidated = true;
  }

  @Override
  public boolean isNew()
  {
    if( this._invalidated )
    {
      throw new IllegalStateException();
    }
    
    // New means less than 60,000 ms since creation, so a session created 30 seconds ago is new and
    // one created two minutes ago is not. Once an HttpSession is attached, the creation time is
    // that session's.
    return ((System.currentTimeMillis() - this._creationTime) < (1000 * 60));
  }

  @Override
  public void removeAttribute(String key)
  {
    if ( key == null  )
    {
      throw new IllegalArgumentException();
    }
    
    if( this._invalidated )
    {
      throw new IllegalStateException();
    }
    
    removeAttribute(key, PortletSession.PORTLET_SCOPE);
    
    
  }

  @Override
  public void removeAttribute(String key, int scope)
  {
    if ( key == null  )
    {
      throw new IllegalArgumentException();
    }
    
    if( this._invalidated )
    {
      throw new IllegalStateException();
    }
    
    switch( scope )
    {
      case PortletSession.APPLICATION_SCOPE:
      {
        // In this branch the scope test is false, so removal, and the matching store in
        // setAttribute, goes to the application map.
        removePrivateAttribute(key, (scope == PortletSession.PORTLET_SCOPE));
        break;
      }
      
      case PortletSession.PORTLET_SCOPE:
      {
        String name = NamespaceUtil.encode(_windowId,key,'?',true);
        removePrivateAttribute(name, (scope == PortletSession.PORTLET_SCOPE));
        break;
      }
    }
  }

  @Override
  public void setAttribute(String key, Object value)
  {
    if ( key == null  )
    {
      throw new IllegalArgumentException();
    }
    
    if( this._invalidated )
    {
      throw new IllegalStateException();
    }
    
    setAttribute(key, value, PortletSession.PORTLET_SCOPE);
  }

  @Override
  public void setAttribute(String key, Object value, int scope)
  {
    if ( key == null  )
    {
      throw new IllegalArgumentException();
    }
    
    if( this._invalidated )
    {
      throw new IllegalStateException();
    }
    
    switch( scope )
    {
      case PortletSession.APPLICATION_SCOPE:
        setPrivateAttribute(key, value, (scope == PortletSession.PORTLET_SCOPE));
        break;
      
      case PortletSession.PORTLET_SCOPE:
      {
        String name = NamespaceUtil.encode(_windowId, key, '?', true);
        setPrivateAttribute(name, value, (scope == PortletSession.PORTLET_SCOPE));
        break;
      }
    }
  }

  @Override
  public void setMaxInactiveInterval(int interval)
  {
    setPrivateMaxInactiveInterval(interval);    
  }
  
  public PortletContext getPortletContext()
  {
    return this._context;
  }

  @Override
  public void valueBound(HttpSessionBindingEvent evt)
  {
  }

  /**
   * The container calls this when it unbinds this object from its HttpSession, including when that
   * session is invalidated or expires.
   */
  @Override
  public void valueUnbound(HttpSessionBindingEvent evt)
  {
    // Remove this session from the SessionFactory
    this._sessionFactory.removeSession(this);
  }
  
  String getClientId()
  {
    return this._clientId;
  }
  
  /**
   * SessionFactoryImpl calls this on each access. With an HttpSession the container tracks access
   * itself.
   */
  void setLastAccessedTime(long time)
  {
    if( this._parentSession != null )
    {
      // This method is valid only for unboundPortletSessions
      return;
    }
    this._lastAccessedTime = time;
  }
  
  private long getPrivateLastAccessedTime()
  {
    if(this._parentSession != null)
    {
      return this._parentSession.getLastAccessedTime();
    }
    else
    {
      return this._lastAccessedTime;
    }
  }
  
  private Enumeration<String> fetchPrivateAttributeNames()
  {
    Enumeration<String> retval = null;
    
    if(this._parentSession != null)
    {
      // Otherwise the names of both local maps are combined, application names first, and the
      // access time is refreshed.
      retval = this._parentSession.getAttributeNames();
    }
    else if( this._tempStore != null )
    {
      this._lastAccessedTime = System.currentTimeMillis();
      Vector<String> tmp = new Vector<String>(this._tempAppStore.keySet());
      tmp.addAll(this._tempStore.keySet());
      return tmp.elements();
    }
    
    return retval;
  }
  
  private Object fetchPrivateAttribute(String name, boolean portletScope)
  {
    Object retval = null;
    
    if(this._parentSession != null)
    {
      retval = this._parentSession.getAttribute(name);
    }
    else
    {      
      // Reading an unbound session counts as an access, which keeps the factory's expiry check and
      // reaper from discarding it.
      this._lastAccessedTime = System.currentTimeMillis();
      if( portletScope )
      {
        retval = this._tempStore.get(name);
      }
      
      if( retval == null )
      {
        retval = this._tempAppStore.get(name);
      }
    }
    
    return retval;
  }
  
  @SuppressWarnings("unchecked")
  private void removePrivateAttribute(String key, boolean portletScope)
  {
    if(this._parentSession != null)
    {
      this._parentSession.removeAttribute(key);
    }
    else
    {
      this._lastAccessedTime = System.currentTimeMillis();
      // Run unbound event after attribute has been removed
      if(portletScope)
      {
        runUnboundEvent(key,_tempStore.remove(key));
      }
      else
      {
        runUnboundEvent(key,_tempAppStore.remove(key));        
      }
    }
  }
  
  @SuppressWarnings("unchecked")
  private void setPrivateAttribute(String key, Object value, boolean portletScope)
  {
    if(this._parentSession != null)
    {
      // With an HttpSession, bound and unbound events are left to the container.
      this._parentSession.setAttribute(key, value);
    }
    else
    {
      if( portletScope )
      {
        // Run unbound event if we are overwriting an attribute
        if(this._tempStore.get(key) != null)
        {
          runUnboundEvent(key,_tempStore.remove(key));
        }
        
        // Run bound event before attribute has been added
        runBoundEvent(key,value);
        _tempStore.put(key,value);
      }
      else
      {
        // Run unbound event if we are overwriting an attribute
        if(this._tempAppStore.get(key) != null)
        {
          runUnboundEvent(key,_tempAppStore.remove(key));
        }
        
        // Run bound event before attribute has been added
        runBoundEvent(key,value);
        _tempAppStore.put(key,value);
      }
    }
  }
    
  private void setPrivateMaxInactiveInterval(int interval)
  {
    if(this._parentSession != null)
    {
      this._parentSession.setMaxInactiveInterval(interval);
    }
    else
    {
      this._maxInactiveInterval = interval;
    }
  }
  
  private int getPrivateMaxInactiveInterval()
  {
    if(this._parentSession != null)
    {
      return this._parentSession.getMaxInactiveInterval();
    }
    else
    {
      return this._maxInactiveInterval;
    }
  }
  
  /**
   * Raises valueUnbound on listener values, using an event that carries no session. It returns the
   * value unchanged so callers can pass a removed value on, and returns null as is.
   */
  private Object runUnboundEvent(String name, Object value)
  {
    if( value == null )
      return value;
    
    if( value instanceof HttpSessionBindingListener )
    {
      HttpSessionBindingListener listener = (HttpSessionBindingListener)value;
      HttpSessionBindingEvent event = new HttpSessionBindingEvent(null,name,value);
      listener.valueUnbound(event);
    }
    return value;
  }
  
  private Object runBoundEvent(String name, Object value)
  {
    if( value == null )
      return value;
    
    if( value instanceof HttpSessionBindingListener )
    {
      HttpSessionBindingListener listener = (HttpSessionBindingListener)value;
      HttpSessionBindingEvent event = new HttpSessionBindingEvent(null,name,value);
      listener.valueBound(event);
    }
    return value;
  }

  public Map<String,Object> getAttributeMap()
  {
    return null;
  }
  
  public Map<String,Object> getAttributeMap(int scope)
  {
    return null;
  }
  
  
  private static final long serialVersionUID = 1L;
  private HttpSession _parentSession;
  /**
   * Application-scope map used before an HttpSession is attached. SessionFactoryImpl passes in the
   * per-client map it keeps in _appSessions, so the factory and this session share one map.
   */
  private Map<String,Object> _tempAppStore;
  /**
   * Portlet-scope map, keyed by encoded names.
   */
  private Map<String,Object> _tempStore;
  private long _windowId;
  private PortletContext _context;
  
  private SessionFactoryImpl _sessionFactory;
  
  private long _creationTime;
  /**
   * Local access time and timeout in seconds, used only while there is no HttpSession. Both are
   * set to -1 once one is attached.
   */
  private long _lastAccessedTime;
  private int _maxInactiveInterval;
  private String _clientId;
  private boolean _useStrictSessionScoping = false;
  private boolean _invalidated;
}
