/*
 * Wraps servlet RequestDispatchers in PortletRequestDispatcherImpl objects that keep the dispatch
 * path, or a null path for named dispatchers.
 */
package com.ralnoro.portlet.container.client.impl;

import com.ralnoro.portlet.container.common.PortletRequestDispatcherImpl;

import javax.portlet.PortletRequestDispatcher;
import javax.servlet.RequestDispatcher;

public class PortletRequestDispatcherFactory
{
    public PortletRequestDispatcherFactory()
    {
    }

    public PortletRequestDispatcher createRequestDispatcher(RequestDispatcher dispatcher,String path)
    {
        return new PortletRequestDispatcherImpl(dispatcher, path);
    }

    /**
     * Used for named dispatchers, which have no path, so null is passed as the path.
     */
    public PortletRequestDispatcher createRequestDispatcher(RequestDispatcher dispatcher)
    {
        return createRequestDispatcher(dispatcher, null);
    }
}
