package com.ralnoro.portlet.remote.jsr168.session.impl;

import com.ralnoro.portlet.container.components.invocation.PortletWindowFactory;
import com.ralnoro.portlet.container.components.util.PscRetrieveBeanUtil;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Portlet Session Listener
 */
public class SessionListener implements HttpSessionBindingListener {

    /** Name used for binding this listener to an attribute name. */
    public static final String BIND_NAME = "session.impl.SessionListener";

    
    /**
     * @see HttpSessionBindingListener#valueBound(HttpSessionBindingEvent)
     */
    public void valueBound(HttpSessionBindingEvent evt) {
        // No implementation.
    }

    
    /**
     * Unbind Listener method
     * @see HttpSessionBindingListener#valueUnbound(HttpSessionBindingEvent)
     */
    public void valueUnbound(HttpSessionBindingEvent evt) {

        // Runs when this listener is unbound, including on session invalidation. It tells the
        // window factory to drop state for this session id, so the session must still be readable
        // here.
        PortletWindowFactory windowFactory = PscRetrieveBeanUtil.getPortletWindowFactory(evt.getSession().getServletContext());
        windowFactory.sessionDestroyed(evt.getSession().getId());
        
    }

}
