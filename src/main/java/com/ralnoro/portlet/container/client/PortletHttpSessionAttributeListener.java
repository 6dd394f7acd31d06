/*
 * Mirrors attribute changes between an originating session and its linked target session:
 * additions and removals in both directions, replacements only from originating to target. Each
 * event resolves the associator through the event session's client id, which the target session
 * also holds after linking. It then asks the associator for the live target session, and with no
 * associator or no live target nothing happens. Writes made here fire further events on the other
 * session, and the null and equality checks stop those from echoing back.
 */
package com.ralnoro.portlet.container.client;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;

public class PortletHttpSessionAttributeListener implements HttpSessionAttributeListener 
{
  public void attributeAdded(HttpSessionBindingEvent event) {
    
    HttpSession session = event.getSession();
    PortletHttpSessionAssociator 
       portletHttpSessionAssociator = PortletHttpSessionAssociator.getPortletHttpSessionAssociator(session);
    
    if(portletHttpSessionAssociator == null) {
      return;
    }
    
    HttpSession targetSession = portletHttpSessionAssociator.getTargetSession();
    
    addTargetSessionAttribute(event, targetSession);
    
  }

  private void addTargetSessionAttribute(HttpSessionBindingEvent event,
                                         HttpSession targetSession)
  {
    if(targetSession != null) {
      
         String name = event.getName();
         Object value = event.getValue();
         HttpSession session = event.getSession();
         
         // Example: setting "cart" on the originating session copies it to the target. The
         // target's own added event then finds "cart" already on the originating session and
         // stops. An add never overwrites a value the other session already holds.
         if(!session.equals(targetSession)) {
           // Copy from the originating to the target session
           if(targetSession.getAttribute(name) == null) {
              targetSession.setAttribute(name, value);
           } 
         } else {
           // Copy from the target to the originating session
           PortletHttpSessionAssociator 
            portletHttpSessionAssociator = PortletHttpSessionAssociator.getPortletHttpSessionAssociator(session);
           // Not null here, because this same session already resolved an associator in
           // attributeAdded.
           HttpSession originatingSession = portletHttpSessionAssociator.getOriginatingSession();
           if(originatingSession.getAttribute(name) == null) {
              originatingSession.setAttribute(name, value);
           } 
         }
       } // targetSession != null
  } 

  public void attributeRemoved(HttpSessionBindingEvent event) {
    HttpSession session = event.getSession();
    PortletHttpSessionAssociator portletHttpSessionAssociator = 
                              PortletHttpSessionAssociator.getPortletHttpSessionAssociator(session);
    
    if(portletHttpSessionAssociator == null) {
      return;
    }
    
    HttpSession targetSession = portletHttpSessionAssociator.getTargetSession();
    
    removeTargetSessionAttribute(event, targetSession);
  }

  private void removeTargetSessionAttribute(HttpSessionBindingEvent event,
                                            HttpSession targetSession)
  {
    HttpSession session = event.getSession();

    if(targetSession != null) {
      String name = event.getName();
  
      // The removal from the other session fires its own removed event, which finds the name
      // already gone from this side and does nothing more.
      if(!session.equals(targetSession)) {
        // Remove from the target session as well
        if(targetSession.getAttribute(name) != null) {
          targetSession.removeAttribute(name);
        }
      } else {
        // Remove from the originating session as well
        PortletHttpSessionAssociator 
          portletHttpSessionAssociator = PortletHttpSessionAssociator.getPortletHttpSessionAssociator(session);
        HttpSession originatingSession = portletHttpSessionAssociator.getOriginatingSession();
        if(originatingSession.getAttribute(name) != null) {
          originatingSession.removeAttribute(name);
        }
      }
    }
  }

  public void attributeReplaced(HttpSessionBindingEvent event) {
    HttpSession session = event.getSession();
    PortletHttpSessionAssociator portletHttpSessionAssociator = 
                              PortletHttpSessionAssociator.getPortletHttpSessionAssociator(session);
    
    if(portletHttpSessionAssociator == null) {
      return;
    }
    
    HttpSession targetSession = portletHttpSessionAssociator.getTargetSession();
    
    replaceTargetSessionAttribute(event, targetSession);

  }
  
  private void replaceTargetSessionAttribute(HttpSessionBindingEvent event,
      HttpSession targetSession)
  {
    if(targetSession != null) {

      String name = event.getName();
      // A replace event carries the old value; the session holds the new one.
      Object value = event.getSession().getAttribute(name);
      HttpSession session = event.getSession();
      
      // Only a replace on the originating session propagates; a replace on the target session,
      // including the one this setAttribute causes, is not copied back. Values are compared with
      // equals, so an equal new value is not written again.
      if(!session.equals(targetSession)) {
        // Copy from the originating to the target session
        if((targetSession.getAttribute(name) == null) ||
           (!targetSession.getAttribute(name).equals(session.getAttribute(name)))) {
          targetSession.setAttribute(name, value);
        } 
      } 
    } 
  }
  
}
