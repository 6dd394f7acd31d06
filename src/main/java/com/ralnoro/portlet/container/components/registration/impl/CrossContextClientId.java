/*
 * Gives one client an id built from a VMID and, when this object is unbound from an HTTP session,
 * reports that id to every servlet context in its registered list. For each context, the session
 * factory stored under javax.portlet.session.factory invalidates the id's session, and the id is
 * added to the list stored under javax.portlet.expired.sessions. setRegisteredServletContexts has
 * to be called before unbinding, because valueUnbound iterates that list.
 */
package com.ralnoro.portlet.container.components.registration.impl;

import com.ralnoro.portlet.container.runtime.extensions.SessionFactory;

import java.rmi.dgc.VMID;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class CrossContextClientId
  implements HttpSessionBindingListener
{
  private String _clientId;
  private List<ServletContext> _registeredServletContexts;

  @Override
  public String toString()
  {
    return "CrossContextClientId: " + this._clientId;
  }

  public void setRegisteredServletContexts(List<ServletContext> registeredServletContexts)
  {
    this._registeredServletContexts = registeredServletContexts;
  }

  public CrossContextClientId()
  {
    // VMID strings are built to differ across Java VMs and over time, so each instance gets its
    // own id.
    this._clientId = new VMID().toString();
  }

  public String getClientId()
  {
    return this._clientId;
  }

  public void valueBound(HttpSessionBindingEvent event)
  {
  }

  public void valueUnbound(HttpSessionBindingEvent event)
  {
    Iterator<ServletContext> iter = this._registeredServletContexts.iterator();
    while (iter.hasNext())
    {
      ServletContext ctx = iter.next();

      SessionFactory sessionFactory = (SessionFactory)ctx.getAttribute("javax.portlet.session.factory");

      if (sessionFactory != null) {
        sessionFactory.invalidateSession(this._clientId);
      }

      List<String> sessionList = (List)ctx.getAttribute("javax.portlet.expired.sessions");

      if (sessionList != null)
        synchronized (sessionList) {
          if (sessionList.indexOf(this._clientId) == -1)
            sessionList.add(this._clientId);
        }
    }
  }
}
