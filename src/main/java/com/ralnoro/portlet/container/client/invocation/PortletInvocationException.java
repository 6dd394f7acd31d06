package com.ralnoro.portlet.container.client.invocation;

import javax.servlet.ServletException;

/**
 * PortletInvocationException
 */
public class PortletInvocationException extends ServletException
{
    private static final long serialVersionUID = -8498620857259033000L;

    /**
     * No-Arg constructor
     */
    public PortletInvocationException()
    {
        super();
    }

    /**
     * 1-Arg constructor
     *
     * @param message error message
     */
    public PortletInvocationException(String message)
    {
        super(message);
    }

    /**
     * 2-Arg constructor
     *
     * @param message error message
     * @param t root cause
     */
    public PortletInvocationException(String message, Throwable t)
    {
        super(message, t);
    }

    /**
     * 1-Arg constructor
     *
     * @param t root cause
     */
    public PortletInvocationException(Throwable t)
    {
        super(t);
    }
}
