package com.ralnoro.portlet.container.client.messaging;

import javax.portlet.PortletSession;

/**
 * PortletMessageListener
 *
 * This interface is used in the inter-portlet messaging facility, and is
 * implemented by the client to receive and respond to such messages.
 */
public interface PortletMessageListener
{
    /**
     * Receive a message for the given portlet session
     *
     * @param message message body
     * @param portletSession target PortletSession
     */
    public void receiveMessage(String message, PortletSession portletSession);
}
