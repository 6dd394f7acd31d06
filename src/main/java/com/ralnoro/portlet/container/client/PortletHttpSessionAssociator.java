/*
 * Ties the HTTP session in which the portlet container invokes the portlet (the originating
 * session) to a second session the browser opens when it calls the application directly (the
 * target session). init binds an instance into the originating session. Binding registers the
 * instance in the servlet context under both the session's client id and its session id.
 * processDirectRequest later finds it by the client id from the request, links the direct session
 * and copies attributes over. Unbinding removes both context entries and invalidates the linked
 * session.
 */
package com.ralnoro.portlet.container.client;

import java.io.Serializable;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class PortletHttpSessionAssociator implements HttpSessionBindingListener, Serializable 
{
  
  private static final long serialVersionUID = 1L;
  private HttpSession _targetSession;
  private HttpSession _originatingSession;
  private String _sessionClientId;
  
  private static final String SESS_ATTR = "com.ralnoro.portlet.container.client.PortletSessionAssociator";
    
  /**
   * Links only when no session is linked yet and the candidate is not the originating session
   * itself, so later direct requests change nothing once a link exists.
   */
  private void linkTargetSession(HttpSession targetSession) {
    if(targetSession != null &&
       !targetSession.getId().equals(_originatingSession.getId()) &&
       _targetSession == null) {
      
      _targetSession = targetSession;
      
      // A negative interval means the target session never times out on its own; it ends when the
      // originating session unbinds this associator.
      _targetSession.setMaxInactiveInterval(-1);
      
      propagateOriginatingSession(_targetSession);

    } 
  }

  private void propagateOriginatingSession(HttpSession targetSession)
   {
    Enumeration<String> originatingNames = _originatingSession.getAttributeNames();
    
    while(originatingNames.hasMoreElements()) {
      String name = originatingNames.nextElement();
  
      Object value = _originatingSession.getAttribute(name);
      // A binding listener belongs to the session it was bound to: unbinding it invalidates sessions.
      if(addToTargetSession(name) && !(value instanceof HttpSessionBindingListener)) {
        targetSession.setAttribute(name, value);
      } 
    }
  }

  private boolean addToTargetSession(String name) {
    boolean retval = false;

    if(!name.equals(SESS_ATTR)) {
      retval = true;
    }
  
    return retval;
  }

  /**
   * Synchronized on the class so two concurrent calls cannot both see the attribute missing and
   * bind two associators. The session's client id attribute must already be set, because
   * valueBound reads it to build the context key.
   */
  public static synchronized void init(HttpSession session) {
    
        if(session.getAttribute(SESS_ATTR) == null) {
          PortletHttpSessionAssociator portletSessionAssociator = new PortletHttpSessionAssociator();
    
          session.setAttribute(SESS_ATTR, portletSessionAssociator);
        } 
  }
  
  public static void processDirectRequest(HttpSession targetSession,String pscClientId) {
    PortletHttpSessionAssociator portletHttpSessionAssociator = (PortletHttpSessionAssociator) 
                                                                    targetSession.getServletContext().getAttribute(pscClientId);
    
    if(portletHttpSessionAssociator != null) {
      portletHttpSessionAssociator.linkTargetSession(targetSession);
    } 
  }

  /**
   * The registration under the client id is what processDirectRequest and
   * getPortletHttpSessionAssociator look up.
   */
  public void valueBound(HttpSessionBindingEvent event) {
     _originatingSession = event.getSession();
     _sessionClientId = (String) _originatingSession.getAttribute("sas.portlet.container.client.id");
     ServletContext servletContext = _originatingSession.getServletContext();
     servletContext.setAttribute(_sessionClientId, this);
     servletContext.setAttribute(_originatingSession.getId(), this);
  }

  public void valueUnbound(HttpSessionBindingEvent event) {
      ServletContext servletContext = _originatingSession.getServletContext();
      servletContext.removeAttribute(_sessionClientId);
      servletContext.removeAttribute(_originatingSession.getId());
      if(_targetSession != null) {
        try {
          _targetSession.invalidate();
        } catch(IllegalStateException e) {
          return;
        } finally {
          _targetSession = null;
        }
      }

    }

  /**
   * Returns null when the session has no client id, nothing is registered under it, or the session
   * is already invalidated.
   */
  public static PortletHttpSessionAssociator getPortletHttpSessionAssociator(HttpSession session) {
    PortletHttpSessionAssociator retval = null;
    
    try
    {
      String servletContextKey = (String) session.getAttribute("sas.portlet.container.client.id");
      
      if(servletContextKey != null) {
        retval = (PortletHttpSessionAssociator) session.getServletContext().getAttribute(servletContextKey);
      }
    } 
    catch(IllegalStateException e) {

    }
    
    return retval;
  }
  
  
  /**
   * getAttribute on an invalidated session throws IllegalStateException; the probe uses that to
   * detect a target session that has ended, then drops the reference and returns null.
   */
  public HttpSession getTargetSession() {
    
    HttpSession retval = _targetSession;

    try {
      if(_targetSession != null) {
        _targetSession.getAttribute("IGNORE");
      }
    } catch(IllegalStateException e)
    {
      _targetSession = null;
      retval = null;
    }


    return retval;
  }

  public HttpSession getOriginatingSession() {
    return _originatingSession;
  }

 
}
