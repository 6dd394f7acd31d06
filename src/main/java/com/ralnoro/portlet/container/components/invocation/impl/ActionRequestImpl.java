package com.ralnoro.portlet.container.components.invocation.impl;

import com.ralnoro.portal.persistence.SessionHandle;
import com.ralnoro.portlet.container.components.invocation.PortletInteractionFactory;
import com.ralnoro.portlet.container.components.invocation.PortletWindow;
import com.ralnoro.portlet.container.runtime.extensions.InternalPortletPreferences;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.webapp.components.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.PortletPreferences;
import javax.servlet.http.HttpServletRequest;

/**
 * Action-phase portlet request; parameter reads pass true to the base class, so names are looked
 * up namespaced to the window.
 */
class ActionRequestImpl
    extends BasePortletRequestImpl
    implements ActionRequest
{
    private static final String _loggingContext = ActionRequestImpl.class.getName();
    // The input reader. This could/should be wrapped inside a servlet request wrapper
    // to make the getInputStream() and getReader() method calls work.
    private BufferedReader _reader;

    // This method instantiates a new ActionRequestImpl with the correct information
    // passed on in the method call parameters. Part of the infrastructure required to
    // instantiate one of these objects are defined below.
    public ActionRequestImpl(PortletInteractionFactory factory, Logger logger, UserContextInterface userContext,
                             SessionHandle sessionHandle, HttpServletRequest httpRequest,
                             PortletWindow window, String urlPrefix,
                             String mimeType, String clientId)
    {
        super(factory, logger, userContext, sessionHandle, httpRequest, window, urlPrefix, 
              mimeType, clientId, false);
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("Action").append(super.toString());
        return sb.toString();
    }

    /**
     * Debug logging is guarded so the message string is only built when debug output is enabled
     * for this user context.
     */
    public String getParameter(String name)
    {
    	UserContextInterface userContext = getUserContext();
    	if (super._logger.isDebugEnabled(_loggingContext, userContext)) {
    		super._logger.debug("getParameter START - name: " + name, _loggingContext, userContext);
    	}
        // The true flag asks the base class for the namespaced lookup; the other parameter
        // getters pass the same flag.
        String retval = super.getParameter(name, true);
        if (super._logger.isDebugEnabled(_loggingContext, userContext)) {
        	super._logger.debug("getParameter END - retval: " + retval, _loggingContext, userContext);
        }
        return retval;
    }

    public Map<String, String[]> getParameterMap()
    {
    	UserContextInterface userContext = getUserContext();
    	super._logger.debug("getParameterMap START", _loggingContext, userContext);
        Map<String, String[]> retval = super.getParameterMap(true);
        if (super._logger.isDebugEnabled(_loggingContext, userContext)) {
        	super._logger.debug("getParameterMap END - retval: " + retval, _loggingContext, userContext);
        }
        return retval;
    }

    public Enumeration<String> getParameterNames()
    {
    	UserContextInterface userContext = getUserContext();
    	super._logger.debug("getParameterNames START", _loggingContext, userContext);
        Enumeration<String> retval = super.getParameterNames(true);
        if (super._logger.isDebugEnabled(_loggingContext, userContext)) {
            super._logger.debug("getParameterNames END - retval: " + retval, _loggingContext, userContext);
        }
        return retval;
    }

    public String[] getParameterValues(String name)
    {
    	UserContextInterface userContext = getUserContext();
    	if (super._logger.isDebugEnabled(_loggingContext, userContext)) {
    		super._logger.debug("getParameterValues START - name: " + name, _loggingContext, userContext);
    	}
        String[] retval = super.getParameterValues(name, true);
        if (super._logger.isDebugEnabled(_loggingContext, userContext)) {
        	super._logger.debug("getParameterValues END - retval: " + retval, _loggingContext, userContext);
        }
        return retval;
    }

	/**
	 * Set the reader's character encoding for this web request.
	 * If called after getReader(), this method will 
	 * throw an IllegalStateException.
	 * 
	 * @param charEncoding - the name of the character encoding.
	 * 
	 * @throws IllegalStateException
	 * @throws UnsupportedEncodingException if the encoding is not supported
	 */
	public void setCharacterEncoding(String charEncoding) throws IllegalStateException, UnsupportedEncodingException
	{
		UserContextInterface userContext = getUserContext();
		if (super._logger.isDebugEnabled(_loggingContext, userContext))
			super._logger.debug("setCharacterEncoding START - charEncoding: " + charEncoding, _loggingContext, userContext);
	
		// The encoding must be fixed before the body is read, so once getReader has cached a
		// reader any change is refused.
		if (_reader != null) 
		{
			throw new IllegalStateException();
		}
		
		try
		{
			// An unsupported encoding is rethrown to the caller; the previous encoding stays in
			// effect.
			super.setCharacterEncoding(charEncoding);
		}
		catch(UnsupportedEncodingException uee)
		{
			throw uee;
		}
		
		super._logger.debug("setCharacterEncoding END", _loggingContext, userContext);
	}
	
	/**
	 *  Returns a buffered reader based on the data sent in the request. If the method is 
	 *  POST and the content type is unspecified or x-www-form-urlencoded, the method 
	 *  throws an IllegalStateException.
	 *  
	 *  @return a buffered BufferedReader from which the request data can be streamed.
	 *  
	 *  @throws IOException
	 */
	public BufferedReader getReader() throws IOException
	{
		UserContextInterface userContext = getUserContext();
		super._logger.debug("getReader START", _loggingContext, userContext);
	
		String method = super.getHttpServletRequest().getMethod();
		String contentType = super.getHttpServletRequest().getContentType();
		
		// Form posts, or posts with no content type, have their body consumed as parameters, so
		// raw reading is refused for them. The comparison is exact, so a content type carrying a
		// charset suffix is let through.
		if (method.equals("POST") && 
			(contentType == null || contentType.equals("application/x-www-form-urlencoded"))) {
			throw new IllegalStateException();
		}
		
		// The reader is created once and reused, so repeated calls return the same instance and
		// setCharacterEncoding can detect that reading has started.
		if (_reader == null) {
			super._logger.debug("_reader == null, using default in getReader.", _loggingContext, userContext);
			_reader = super.getReader();
		}
		
		if (super._logger.isDebugEnabled(_loggingContext, userContext))
			super._logger.debug("getReader END - retval: " + _reader, _loggingContext, userContext);
		return _reader;
	}
	
	/**
	 * Returns a stream of uninterpreted input data from this request.
	 * 
	 * @returns an input stream from the request.
	 * @throws IOException
	 */
	public InputStream getPortletInputStream() throws IOException
	{
		UserContextInterface userContext = getUserContext();
		super._logger.debug("getPortletInputStream START", _loggingContext, userContext);
	
		String method = super.getHttpServletRequest().getMethod();
		String contentType = super.getHttpServletRequest().getContentType();
		
		// Same rule as getReader: a form-encoded or untyped POST body is not available as a raw
		// stream.
		if (method.equals("POST") && 
			(contentType == null || contentType.equals("application/x-www-form-urlencoded")))
		{
			throw new IllegalStateException();
		}
		
		// Taken straight from the servlet request on each call, not cached, so
		// setCharacterEncoding does not know about it.
		InputStream retval = super.getHttpServletRequest().getInputStream();
				
		if (super._logger.isDebugEnabled(_loggingContext, userContext)) {
			super._logger.debug("getPortletInputStream END - retval: " + retval, _loggingContext, userContext);
		}
		return retval;
	}
	
	/**
	 * Gets the portlet preferences object associated with the portlet
	 * of the window from which this action has been called.
	 *
	 * @returns the portlet preferences
	 */
	public PortletPreferences getPreferences()
	{
		UserContextInterface userContext = getUserContext();
		super._logger.debug("getPreferences START", _loggingContext, userContext);
	    // Preferences may be stored only during the action phase, so the window's preferences
	    // object is switched to storable before it is handed out.
	    PortletPreferences retVal = _window.getPreferences();
	    
	    if (retVal != null) {
	    	super._logger.debug("Window preferences are null in getPreferences", _loggingContext, userContext);
        	((InternalPortletPreferences)retVal).canStore(true);
        }
	    if (super._logger.isDebugEnabled(_loggingContext, userContext)) 
	    	super._logger.debug("getPreferences END - retval: " + retVal, _loggingContext, userContext);
	    return retVal;
	}

	/**
	 * Not implemented; always returns null.
	 */
	public String getWindowID()
	{
		return null;
	}
	/**
	 * Returns this request to the portlet interaction factory object pool.
	 */
    public void release() 
    {
    	UserContextInterface userContext = getUserContext();
    	super._logger.debug("release START", _loggingContext, userContext);
        // After this call the object belongs to the factory's pool again and must not be used by
        // the caller.
        super._factory.release(this);
        super._logger.debug("release END", _loggingContext, userContext);
    }

    public Map<String, String[]> getPrivateParameterMap()
    {
        return null;
    }

    public Map<String,String[]> getPublicParameterMap()
    {
        return null;
    }
}
