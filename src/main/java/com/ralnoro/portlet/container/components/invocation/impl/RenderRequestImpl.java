/*
 * Adapts the container's base portlet request to the render phase. Most accessors log entry and
 * exit, reject a null name with IllegalArgumentException, and then delegate to the base class. The
 * path getters first look for an include attribute on the request and fall back to the base value
 * when that attribute is absent. getPreferences hands out the window's preferences with storing
 * switched off. Servlet-only methods such as getProtocol, getRemoteAddr and getInputStream return
 * null or 0 without consulting the wrapped servlet request.
 */
package com.ralnoro.portlet.container.components.invocation.impl;

import com.ralnoro.portal.persistence.SessionHandle;
import com.ralnoro.portlet.container.components.invocation.PortletInteractionFactory;
import com.ralnoro.portlet.container.components.invocation.PortletWindow;
import com.ralnoro.portlet.container.runtime.extensions.InternalPortletPreferences;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.webapp.components.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.portlet.PortletPreferences;
import javax.portlet.RenderRequest;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

/**
 * Implementation of the RenderRequest interface.
 */
class RenderRequestImpl extends BasePortletRequestImpl implements RenderRequest {

	/**
	 * Context key passed with every logger call in this class, so debug output for render requests
	 * can be switched on or filtered by this class's fully qualified name.
	 */
	private static final String _loggingContext = RenderRequestImpl.class.getName ();		
	
	/**
	 * Constructor
	 */
	public RenderRequestImpl (PortletInteractionFactory interactionFactory, 
			Logger logger,
			UserContextInterface userContext,
			SessionHandle sessionHandle,
			HttpServletRequest servletRequest,
			PortletWindow window,
			String urlPrefix,
			String mimeType,
			String clientId,
			boolean processedAction)
	{
		// All request state (factory, logger, user context, session, window, URL prefix, MIME
		// type, client id and the processed-action flag) is held by the base class; this subclass
		// adds no instance fields.
		super (interactionFactory, logger, userContext, sessionHandle, servletRequest, window, urlPrefix,
			   mimeType, clientId, processedAction);
	} // end constructor
	
	
	/**
	 * String representation of Object
	 */
	public String toString ()
	{
		StringBuffer buf = new StringBuffer ();
		// Prefixes whatever the base class prints with "Render", so log lines tell render requests
		// apart from other request types built on the same base.
		buf.append ("Render").append (super.toString ());
		return buf.toString ();  
	}
	
	/* (non-Javadoc)
	 * @see javax.portlet.RenderRequest#getPreferences()
	 */
	public PortletPreferences getPreferences() 
	{
		UserContextInterface uc = getUserContext ();
		_logger.debug ("getPreferences START",_loggingContext, uc);
		// Preferences come from the window, not from the request; a null result skips the cast
		// below and is returned as null.
		PortletPreferences retval = _window.getPreferences ();
		if ( null != retval )
		{
			// The cast assumes the window supplies InternalPortletPreferences; any other non-null
			// implementation raises ClassCastException here.
			InternalPortletPreferences prefs = (InternalPortletPreferences)retval;
			// The Portlet API does not allow preferences to be stored during a render request, so
			// storing is switched off on the very instance handed to the caller.
			prefs.canStore (false);
		} // end if
		// The labeled block breaks out early when debug is off, so the string concatenation (which
		// calls retval's toString) runs only when the message will actually be logged; the same
		// pattern recurs throughout the file.
		if_debug_enabled:
		{
			if ( ! _logger.isDebugEnabled (_loggingContext, uc) )
				break if_debug_enabled;
			_logger.debug ("getPreferences END - retval: " + retval ,_loggingContext, uc);
		} // end block: if_debug_enabled
		return retval;
	} // end getPreferences
	
	
	/**
	 * Implementation of release () from the Portlet API.
	 */
	public void release ()
	{
		UserContextInterface uc = getUserContext ();
		_logger.debug ("release START",_loggingContext, uc);
		// Delegates to the factory given to the constructor and held by the base class, passing
		// this request object itself.
		_factory.release (this);
		_logger.debug ("release END",_loggingContext, uc);
	} // end release
	
	
	/**
	 * A null name is rejected here before the base lookup runs, so callers always get
	 * IllegalArgumentException for null; for an unknown name the method returns whatever the base
	 * class returns.
	 */
	public Object getAttribute (String name) 
	{
		UserContextInterface uc = getUserContext ();	
		if_debug_enabled:
		{
			if ( ! _logger.isDebugEnabled (_loggingContext, uc) )
				break if_debug_enabled;
			_logger.debug ("getAttribute START - arg: " + name ,_loggingContext, uc);
		} // end block: if_debug_enabled
		if_error:
		{
			if ( null != name )
				break if_error;
			throw new IllegalArgumentException ("argument cannot be null");
		} // end block: if_error
		Object retval = super.getAttribute (name);
		if_debug_enabled:
		{
			if ( ! _logger.isDebugEnabled (_loggingContext, uc) )
				break if_debug_enabled;
			_logger.debug ("getAttribute END - retval: " + retval ,_loggingContext, uc);
		} // end block: if_debug_enabled
		return retval;
	} // end getAttribute


	@Override
	public String getParameter(String name) 
	{
		UserContextInterface uc = getUserContext ();	
		if_debug_enabled:
		{
			if ( ! _logger.isDebugEnabled (_loggingContext, uc) )
				break if_debug_enabled;
			_logger.debug ("getParameter START - arg: " + name ,_loggingContext, uc);
		} // end block: if_debug_enabled
		if_error:
		{
			if ( null != name )
				break if_error;
			throw new IllegalArgumentException ("argument cannot be null");
		} // end block: if_error
		// Only the null check and the logging are added; the value itself comes unchanged from the
		// base class.
		String retval = super.getParameter(name);
		if_debug_enabled:
		{
			if ( ! _logger.isDebugEnabled (_loggingContext, uc) )
				break if_debug_enabled;
			_logger.debug ("getParameter END - retval: " + retval ,_loggingContext, uc);
		} // end block: if_debug_enabled		
		return retval;
	} // end getParameter

	
	/**
	 * The END log prints the array's default identity string, not its elements, because arrays do
	 * not override toString.
	 */
	@Override
	public String[] getParameterValues ( String name ) 
	{
		UserContextInterface uc = getUserContext ();	
		if_debug_enabled:
		{
			if ( ! _logger.isDebugEnabled (_loggingContext, uc) )
				break if_debug_enabled;
			_logger.debug ("getParameterValues START - arg: " + name ,_loggingContext, uc);
		} // end block: if_debug_enabled
		if_error:
		{
			if ( null != name )
				break if_error;
			throw new IllegalArgumentException ("argument cannot be null");
		} // end block: if_error
		String[] retval = super.getParameterValues(name);
		if_debug_enabled:
		{
			if ( ! _logger.isDebugEnabled (_loggingContext, uc) )
				break if_debug_enabled;
			_logger.debug ("getParameterValues END - retval: " + retval ,_loggingContext, uc);
		} // end block: if_debug_enabled		
		return retval;
	} // end getParameterValues

	
	public void removeAttribute(String name) 
	{
		UserContextInterface uc = getUserContext ();	
		if_debug_enabled:
		{
			if ( ! _logger.isDebugEnabled (_loggingContext, uc) )
				break if_debug_enabled;
			_logger.debug ("removeAttribute START - arg: " + name ,_loggingContext, uc);
		} // end block: if_debug_enabled
		if_error:
		{
			if ( null != name )
				break if_error;
			throw new IllegalArgumentException ("argument cannot be null");
		} // end block: if_error
		super.removeAttribute (name);
		// START and END messages that are plain literals are logged without the debug guard,
		// because no string has to be built for them.
		_logger.debug ("removeAttribute END",_loggingContext, uc);
	} // end removeAttribute


	/**
	 * Only the name is null-checked; a null value is passed through, leaving the base class to
	 * decide what a null value means.
	 */
	public void setAttribute(String name, Object value) 
	{
		UserContextInterface uc = getUserContext ();	
		if_debug_enabled:
		{
			if ( ! _logger.isDebugEnabled (_loggingContext, uc) )
				break if_debug_enabled;
			_logger.debug ("setAttribute START - name: " + name + " value: " + value ,_loggingContext, uc);
		} // end block: if_debug_enabled
		if_error:
		{
			if ( null != name )
				break if_error;
			throw new IllegalArgumentException ("name cannot be null");
		} // end block: if_error
		super.setAttribute (name, value);
		_logger.debug ("setAttribute END",_loggingContext, uc);		
	}
	
	
	public String getRequestURI ()
	{
		UserContextInterface uc = getUserContext ();	
		_logger.debug ("getRequestURI START",_loggingContext, uc);
		// First see if the value has been set as an attribute
		String retval = (String) getAttribute ("javax.portlet.include.request_uri");
		if ( null == retval )
		{
			retval = super.getRequestURI ();
		} // end if
		if_debug_enabled:
		{
			if ( ! _logger.isDebugEnabled (_loggingContext, uc) )
				break if_debug_enabled;
			_logger.debug ("getRequestURI END - retval: " + retval ,_loggingContext, uc);			
		} // end block: if_debug_enabled
		return retval;
	}; // end getRequestURI
	
	
	public String getServletPath ()
	{
		UserContextInterface uc = getUserContext ();	
		_logger.debug ("getServletPath START",_loggingContext, uc);
		// First see if the value has been set as an attribute
		String retval = (String) getAttribute ("javax.portlet.include.servlet_path");
		if ( null == retval )
		{
			retval = super.getServletPath ();
		} // end if
		if_debug_enabled:
		{
			if ( ! _logger.isDebugEnabled (_loggingContext, uc) )
				break if_debug_enabled;
			_logger.debug ("getServletPath END - retval: " + retval ,_loggingContext, uc);			
		} // end block: if_debug_enabled
		return retval;	
	} // end getServletPath
	
	
	public String getPathInfo ()
	{
		UserContextInterface uc = getUserContext ();	
		_logger.debug ("getPathInfo START",_loggingContext, uc);
		// First see if the value has been set as an attribute
		String retval = (String) getAttribute ("javax.portlet.include.path_info");
		if ( null == retval )
		{
			retval = super.getPathInfo ();
		} // end if
		if_debug_enabled:
		{
			if ( ! _logger.isDebugEnabled (_loggingContext, uc) )
				break if_debug_enabled;
			_logger.debug ("getPathInfo END - retval: " + retval ,_loggingContext, uc);			
		} // end block: if_debug_enabled
		return retval;
	} // end getPathInfo
	
	
	public String getQueryString()
	{
		UserContextInterface uc = getUserContext ();	
		_logger.debug ("getQueryString START",_loggingContext, uc);
		// First see if the value has been set as an attribute
		String retval = (String) getAttribute ("javax.portlet.include.query_string");
		if ( null == retval )
		{
			retval = super.getQueryString ();
		} // end if
		if_debug_enabled:
		{
			if ( ! _logger.isDebugEnabled (_loggingContext, uc) )
				break if_debug_enabled;
			_logger.debug ("getQueryString END - retval: " + retval ,_loggingContext, uc);			
		} // end block: if_debug_enabled
		return retval;		
	} // end getQueryString
	
	
	//
	// Methods inheritted from HttpServletRequest
	// that are not supported by the Portlet API
	//
	public String getProtocol() 
	{
		// Logs and returns null without touching the wrapped servlet request; getRemoteAddr,
		// getRemoteHost, getRealPath, getRequestURL, getReader and getInputStream behave the same
		// way.
		UserContextInterface uc = getUserContext ();
		_logger.debug ("getProtocol not implemented, returning null",_loggingContext, uc);
		return null;
	}

	
	/**
	 * Returns null without logging, so callers cannot obtain a window id from this request.
	 */
	public String getWindowID() 
	{
		return null;
	}

	public String getRemoteAddr()
	{
		UserContextInterface uc = getUserContext ();
		_logger.debug ("getRemoteAddr not implemented, returning null",_loggingContext, uc);
		return null;
	}

	
	public String getRemoteHost() 
	{
		UserContextInterface uc = getUserContext ();
		_logger.debug ("getRemoteHost not implemented, returning null",_loggingContext, uc);
		return null;
	}

	
	public String getRealPath (String path) 
	{
		UserContextInterface uc = getUserContext ();
		if_debug_enabled:
		{
			if ( ! _logger.isDebugEnabled (_loggingContext, uc) )
				break if_debug_enabled;
			_logger.debug ("getRealPath(" + path + ") not implemented, returning null",_loggingContext, uc);
		} // end block: if_debug_enabled
		return null;
	} // end getRealPath

	
	public StringBuffer getRequestURL() 
	{
		UserContextInterface uc = getUserContext ();
		_logger.debug ("getReader not implemented, returning null",_loggingContext, uc);
		return null;
	}

	
	public BufferedReader getReader() throws IOException 
	{
		UserContextInterface uc = getUserContext ();
		_logger.debug ("getCharacterEncoding not implemented, returning null",_loggingContext, uc);
		return null;
	}

	
	public int getContentLength() 
	{
		UserContextInterface uc = getUserContext ();
		// Returns 0 instead of delegating, so callers see a zero length rather than the servlet
		// request's real body length.
		_logger.debug ("getContentLength not implemented, returning 0",_loggingContext, uc);
		return 0;
	}

	
	public ServletInputStream getInputStream() throws IOException 
	{
		UserContextInterface uc = getUserContext ();
		_logger.debug ("getInputStream not implemented, returning null",_loggingContext, uc);
		return null;
	}

	/**
	 * Returns null rather than an empty map, so callers must check for null before iterating; the
	 * same applies to getPrivateParameterMap.
	 */
	public Map<String, String[]> getPublicParameterMap ()
	{
		return null;
	}



	public Map<String, String[]> getPrivateParameterMap ()
	{
		return null;
	}


	/**
	 * No ETag is ever reported for render requests.
	 */
	public String getETag ()
	{
		return null;		
	}


	public Enumeration<String> getParameterNames ()
	{
		UserContextInterface uc = getUserContext ();
		_logger.debug ("getParameterNames START",_loggingContext, uc);
		Enumeration<String> retval = super.getParameterNames();
		// A null enumeration from the base is replaced with an empty one, so callers can loop over
		// the parameter names without a null check.
		if ( null == retval )
		{
			retval = new Vector<String> ().elements ();
		} // end if
		if_debug_enabled:
		{
			if ( ! _logger.isDebugEnabled (_loggingContext, uc) )
				break if_debug_enabled;
			_logger.debug ("getParameterNames END - retval: " + retval ,_loggingContext, uc);			
		} // end block: if_debug_enabled		
		return retval;
	}
	
	
}
