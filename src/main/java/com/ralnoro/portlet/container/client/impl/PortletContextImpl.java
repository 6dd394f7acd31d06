/*
 * Adapts a ServletContext to the PortletContext interface. Most methods forward straight to the
 * wrapped context, while dispatcher lookups wrap the servlet RequestDispatcher in a portlet
 * dispatcher built by PortletRequestDispatcherFactory. It reports a fixed server-info string and
 * version 1.0, and rejects null keys and names before they reach the servlet context.
 * getContainerRuntimeOptions returns null.
 */
package com.ralnoro.portlet.container.client.impl;

import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;

import javax.portlet.PortletContext;
import javax.portlet.PortletRequestDispatcher;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;

public class PortletContextImpl implements PortletContext, Serializable
{
    private final static long serialVersionUID = 1L;

    /**
     * Together with MINOR_VERSION, this is the 1.0 returned by getMajorVersion and
     * getMinorVersion.
     */
    private final static int MAJOR_VERSION = 1;

    private final static int MINOR_VERSION = 0;

    /**
     * Returned unchanged by getServerInfo.
     */
    private final static String SERVER_INFO = "SAS Portlet Container/4.2";

    private ServletContext _servletContext;

    /**
     * One factory per context; transient, so it is excluded from the serialized form.
     */
    private transient PortletRequestDispatcherFactory _dispatcherFactory = new PortletRequestDispatcherFactory();

    public PortletContextImpl(ServletContext context)
    {
        _servletContext=context;
    }

    public String getServerInfo()
    {
        return SERVER_INFO;
    }

    /**
     * Returns null when the servlet context has no dispatcher for the path, or when the lookup
     * throws; such exceptions are logged, not propagated. The path is passed on to the portlet
     * dispatcher.
     */
    public PortletRequestDispatcher getRequestDispatcher(String path)
    {
        PortletRequestDispatcher retval = null;
        RequestDispatcher rd = null;
        try
        {
            rd = _servletContext.getRequestDispatcher(path);
        } catch (Throwable t)
        {
            _servletContext.log(t.getMessage(), t);
        }
        if (rd != null)
        {
            retval = _dispatcherFactory.createRequestDispatcher(rd, path);
        }
        return retval;
    }

    /**
     * Unlike getRequestDispatcher, this builds the portlet dispatcher without a path, through the
     * factory's one-argument method.
     */
    public PortletRequestDispatcher getNamedDispatcher(String name)
    {
        PortletRequestDispatcher retval = null;
        RequestDispatcher rd = null;
        try
        {
            rd = _servletContext.getNamedDispatcher(name);
        } catch (Throwable t)
        {
            _servletContext.log(t.getMessage(), t);
        }
        if (rd != null)
        {
            retval = _dispatcherFactory.createRequestDispatcher(rd);
        }
        return retval;
    }

    public InputStream getResourceAsStream(String path)
    {
        return _servletContext.getResourceAsStream(path);
    }

    public int getMajorVersion()
    {
        return (MAJOR_VERSION);
    }

    public int getMinorVersion()
    {
        return (MINOR_VERSION);
    }

    public String getMimeType(String resource)
    {
        return _servletContext.getMimeType(resource);
    }

    public String getRealPath(String path)
    {
        return _servletContext.getRealPath(path);
    }

    /**
     * The servlet API returns a raw Set, so it is cast unchecked to Set<String>.
     */
    @SuppressWarnings("unchecked")
    public Set<String> getResourcePaths(String path)
    {
        return (_servletContext.getResourcePaths(path));
    }

    public URL getResource(String path) throws MalformedURLException
    {
        return _servletContext.getResource(path);
    }

    /**
     * A null key fails with IllegalArgumentException here instead of being passed to the servlet
     * context.
     */
    public Object getAttribute(String key)
    {
        if (key == null)
        {
            throw new IllegalArgumentException();
        }
        return _servletContext.getAttribute(key);
    }

    @SuppressWarnings("unchecked")
	public Enumeration<String> getAttributeNames()
    {
        return _servletContext.getAttributeNames();
    }

    public String getInitParameter(String name)
    {
        if (name == null)
        {
            throw new IllegalArgumentException();
        }
        return (_servletContext.getInitParameter(name));
    }

    @SuppressWarnings("unchecked")
	public Enumeration<String> getInitParameterNames()
    {
        return _servletContext.getInitParameterNames();
    }

    public void log(String message)
    {
        _servletContext.log(message);
    }

    public void log(String message, Throwable exception)
    {
        _servletContext.log(message, exception);
    }

    public void removeAttribute(String key)
    {
        if (key == null)
        {
            throw new IllegalArgumentException();
        }
        _servletContext.removeAttribute(key);
    }

    /**
     * Both key and value must be non-null. Clearing an attribute goes through removeAttribute, not
     * by setting it to null.
     */
    public void setAttribute(String key, Object value)
    {
        if ((key == null) || (value == null))
        {
            throw new IllegalArgumentException();
        }
        _servletContext.setAttribute(key, value);
    }

    /**
     * The portlet context name is the servlet context's name, so this and getServletContextName
     * always return the same value.
     */
    public String getPortletContextName()
    {
        return _servletContext.getServletContextName();
    }

    /**
     * Returns the raw ServletContext for the given URI, not a PortletContext wrapper.
     */
    public ServletContext getContext(String name)
    {
        return _servletContext.getContext(name);
    }

    public String getServletContextName()
    {
        return _servletContext.getServletContextName();
    }

    /**
     * @see javax.portlet.PortletContext#getContainerRuntimeOptions()
     */
    public Enumeration<String> getContainerRuntimeOptions()
    {
        return null;
    }
}
