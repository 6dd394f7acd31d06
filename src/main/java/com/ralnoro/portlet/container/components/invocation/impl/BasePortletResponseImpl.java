package com.ralnoro.portlet.container.components.invocation.impl;

import com.ralnoro.portal.persistence.SessionHandle;
import com.ralnoro.portlet.container.components.invocation.PooledInteraction;
import com.ralnoro.portlet.container.components.invocation.PortletWindow;
import com.ralnoro.portlet.container.runtime.extensions.InternalResponse;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.webapp.components.Logger;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Base for portlet responses. It wraps the servlet response and caches body output in memory, so
 * nothing written through getWriter or getOutputStream reaches the client until getCachedResponse
 * is read.
 */
abstract class BasePortletResponseImpl extends HttpServletResponseWrapper
    implements PortletResponse, PooledInteraction, InternalResponse {
    private static final String _loggingContext = BasePortletResponseImpl.class.getName();
	protected Logger _logger;
    // All portlet interactions are given a window for recordkeeping purposes.
    protected PortletWindow _window;
    // Portlet interaction factory in use
    protected PortletInteractionFactoryImpl _factory;
    // A cached portlet request this window needs
    protected PortletRequest _portletRequest;
    
	protected UserContextInterface _userContext;

    protected SessionHandle _sessionHandle;
    
    // Hold on to the servlet response
    protected HttpServletResponse _response; 
    protected String _urlProtocol;
    // Save the URL of the portal servlet server for future url prefixing purposes
    protected String _urlPrefix;
    // HashMap used to store all the properties defined during the course
    // of this action or render part of a request
    private Map<String, List<String>> _properties = new HashMap<String, List<String>>();
    // Byte stream handed out by getOutputStream
    protected CachingServletOutputStream _servletOut; // TODO: Merge this with _contentsWriter variable?
    // The buffer for contents to be cached for later deposit to the user agent
    protected ByteArrayOutputStream _contents; // TODO: Merge this with _servletOut variable?
    // Character writer over the cached contents, handed out by getWriter
    protected PrintWriter _contentsWriter;
    // Flag associated with whether or not getWriter has been called previously
    private boolean _getWriterCalled;
    // Flag associated with whether or not getOutputStream has been called previously
    private boolean _getOutputStreamCalled;
    
    // This method instantiates a new BasePortletResponseImpl with the correct information
    // passed on in the method call parameters. A BasePortletResponseImpl is used as a super 
    // class for any portlet interaction phase that deals with responses. Part of the
    // infrastructure required to instantiate one of these objects are defined below.
    public BasePortletResponseImpl(PortletInteractionFactoryImpl factory, Logger logger, PortletRequest portletRequest, 
    		UserContextInterface userContext, SessionHandle sessionHandle,
    		HttpServletResponse response, PortletWindow window, String urlPrefix)
    {
        super(response);
        this._userContext = userContext;
        this._sessionHandle = sessionHandle;
        // Logging here reads getUserContext, so the user context is assigned above before the
        // logger is used.
        if (logger.isDebugEnabled(_loggingContext,getUserContext())) {
        	logger.debug("Ctor START - portletRequest: " + portletRequest + " window: " + window + " urlPrefix: " + urlPrefix, _loggingContext,getUserContext());
        }
        _logger = logger;
        _window = window;
        _factory = factory;
        _portletRequest = portletRequest;
        _response = response;
        _urlPrefix = urlPrefix;
        _logger.debug("Ctor END", _loggingContext,getUserContext());
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("PortletResponse: Window(").append(_window).append(")");
        return sb.toString();
    }
    
    // addProperty method used to associate extra values beyond the
    // removeable header method provided by setProperty. For those properties
    // which can accommodate multiple values, those values are pushed onto
    // an ArrayList whose value is associated with the property's name.
    public void addProperty(String name, String value)
    {
		if (_logger.isDebugEnabled(_loggingContext, getUserContext())) {
			_logger.debug("addProperty START - name: " + name + " value: " + value,_loggingContext, getUserContext());
		}
		// ensure thread safety
		synchronized(this._properties)
		{
	        List<String> values = this._properties.get(name);
	        if (values == null)
	        {
	            // No one has added yet
	            values = new ArrayList<String>();
	            this._properties.put(name, values);
	        }
	        values.add(value);
		} // exit synchronized area
        _logger.debug("addProperty END", _loggingContext, getUserContext());
    }

    // Sets a particular property's name to a particular value, replacing
    // any values previously stored for that name.
    public void setProperty(String name, String value)
    {
        if (_logger.isDebugEnabled(_loggingContext, getUserContext())) {
        	_logger.debug("setProperty START - name: " + name + " value: " + value, _loggingContext, getUserContext());
        }
        // ensure thread safety
        synchronized(_properties)
        {
            // The existing list is cleared and reused rather than replaced, so a name set after
            // adds holds exactly one value.
            List<String> values = this._properties.get(name);
            if (values == null)
            {
                values = new ArrayList<String>();
                _properties.put(name, values);
            }
            else
            {
                values.clear();
            }
            values.add(value);
        } // exit synchronized area
        _logger.debug("setProperty END", _loggingContext, getUserContext());
    }

    // The getProperty method is responsible for returning a particular
    // property's value.
    public String getProperty(String name)
    {
        if (_logger.isDebugEnabled(_loggingContext, getUserContext())) {
        	_logger.debug("getProperty START - name: " + name, _loggingContext, getUserContext());
        }
        String retval = null;
        // ensure thread safety
        synchronized(_properties)
        {
       	    List<String> values = this._properties.get(name);
	        // Only the first value is returned; an absent name or an empty list gives null.
	        if (values != null  && values.size() > 0)
	            retval = values.get(0);
        } // exit synchronized area
        if (_logger.isDebugEnabled(_loggingContext, getUserContext())) {
        	_logger.debug("getProperty END - retval: " + retval, _loggingContext, getUserContext());
        }
        return retval;
    }

    /*
     * Returns an output stream for writing binary output.
     * 
     * returns ServletOutputStream - a ServletOutputStream suitable for writing binary data in the resonse.
     * Throws:
     * IllegalStateException, IOException
     */
    public ServletOutputStream getOutputStream() throws IOException 
    {
    	_logger.debug("getOutputStream START", _loggingContext, getUserContext());
    	// The servlet rule that a response offers either a byte stream or a writer, never both, is
    	// kept by these two flags.
    	if (_getWriterCalled) {
    		throw new IllegalStateException("getWriter() has already been called");
    	}
        _getOutputStreamCalled = true;
        ServletOutputStream retval = null;
        // First call sets up the byte buffer and the caching stream over it. Later calls return
        // the same stream while no writer exists; otherwise retval stays null.
        if (_servletOut == null && _contents == null) {
            _contents = new ByteArrayOutputStream();
            _servletOut = new CachingServletOutputStream(_contents);
            retval = _servletOut;
        }
        else if (!(_contents != null && _contentsWriter != null))  
        {
            if (_servletOut != null && _contents != null && _contentsWriter == null) 
            {
                retval = _servletOut;
            }
        } else {
        	throw new IllegalStateException("getWriter() has already been called");
        }
        if (_logger.isDebugEnabled(_loggingContext, getUserContext())) {
        	_logger.debug("getOutputStream END - retval: " + retval, _loggingContext, getUserContext());
        }
        return retval;
    }

    /*
     * Returns a print writer for writing character output.
     * 
     * returns PrintWriter - a PrintWriter
     * Throws:
     * IllegalStateException, IOException
     */
    public PrintWriter getWriter() throws IOException 
    {
    	_logger.debug("getWriter START", _loggingContext, getUserContext());
        // Fails if getOutputStream was called first, per the stream-or-writer rule.
        if (_getOutputStreamCalled) {
        	throw new IllegalStateException("getOutputStream() has already been called");
        }
        _getWriterCalled = true;
        // The first call allocates the buffer and writer; later calls (a JSP included after the
        // portlet wrote) get the same writer, so earlier text stays in the cache.
        if (_contentsWriter == null) {
            _contents = new ByteArrayOutputStream();
            // Characters are encoded with the wrapped response's encoding at write time, so the
            // encoding must be set before this call to take effect.
            _contentsWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(_contents, super.getCharacterEncoding())));
        }
        if (_logger.isDebugEnabled(_loggingContext, getUserContext())) {
        	_logger.debug("getWriter END - retval: " + _contentsWriter, _loggingContext, getUserContext());
        }
        return _contentsWriter;
    }

    /**
     * Retrieve the cached response
     * 
     * @return the byte[] that represents the cached response
     * @throws IOException
     */
    public byte[] getCachedResponse() throws IOException 
    {
    	_logger.debug("getCachedResponse START", _loggingContext, getUserContext());
        byte[] retval = null;
        if (null != this._contents) {
            // The writer buffers in a BufferedWriter, so it must be flushed first or trailing text
            // would be missing from the bytes.
            if (_contentsWriter != null) 
            {
                // flush any buffered data
                _contentsWriter.flush();
            }
            _contents.flush();
            retval = this._contents.toByteArray();
            // reset contents
            _contents = null;
            _contentsWriter = null;
            _servletOut = null;
        } else {
        	_logger.debug("_contents == null in getCachedResponse.", _loggingContext, getUserContext());
        }
        if (_logger.isDebugEnabled(_loggingContext, getUserContext())) {
        	_logger.debug("getWriter END - retval: " + retval, _loggingContext, getUserContext());
        }
        return retval;
    }

    public HttpServletResponse getServletResponse() 
    {
    	_logger.debug("getServletResponse START", _loggingContext, getUserContext());
    	// Returns this wrapper, not the underlying response, so servlet code writing through it
    	// also lands in the cache.
    	HttpServletResponse retval = this;
        if (_logger.isDebugEnabled(_loggingContext, getUserContext())) {
        	_logger.debug("getServletResponse END - retval: " + retval, _loggingContext, getUserContext());
        }
        return retval;
    }

    /*
     * Gets the value of a previously set title to a string.
     * 
     * Returns:
     * String - a String specifying the title of the markup.
     */
    public String getTitle() {
    	// Not implemented yet.
    	_logger.debug("getTitle not implemented, returning null.", _loggingContext, getUserContext());
    	return null;
    }

    /*
     * Returns this response (and related request) to the interaction object pool.
     */
    public abstract void release();
      
    public String encodeURL(String url) 
    {
    	if (this._logger.isDebugEnabled(_loggingContext, getUserContext())) {
    		this._logger.debug("encodeURL START - url: " + url, _loggingContext, getUserContext());
    	}
        // The String url can not be null or empty, and is always expected to
        // begin with "/" or a scheme name.
        if (!(url.startsWith("/") || url.startsWith("http")))
        {
            throw new IllegalArgumentException();
        }
        
        String retval = super.encodeURL(url);
        if (_logger.isDebugEnabled(_loggingContext, getUserContext())) {
        	_logger.debug("encodeURL END - retval: " + retval, _loggingContext, getUserContext());
        }
        return retval;
    }
    
    /**
     * Return the buffer size - since we don't implement this method return 0.
     */
    public int getBufferSize() {
    	_logger.debug("getBufferSize not implemented, returning 0.", _loggingContext, getUserContext());
    	return 0;
    }

    /**
     * We don't implement this method.
     */
    public void flushBuffer() throws IOException {
    	_logger.debug("flushBuffer not implemented.", _loggingContext, getUserContext());
    }

    /**
     * We don't implement this method.
     */

    public void resetBuffer() {
    	_logger.debug("resetBuffer not implemented.", _loggingContext, getUserContext());
    }

    /**
     * We don't implement this method.
     */
    public void setBufferSize(int size) {
        if (_logger.isDebugEnabled(_loggingContext, getUserContext())) {
        	_logger.debug("setBufferSize not implemented, size: " + size, _loggingContext, getUserContext());
        }
    }
    
    /**
     * UserContext Object associated with this response
     * 
     * @return UserContextInterface userContext
     */
    public final UserContextInterface getUserContext()
    {
        return _userContext;
    }
    
    /**
     * SessionHandle Object associated with this response
     * 
     * @return SessionHandle sessionHandle
     */
    public final SessionHandle getSessionHandle()
    {
        return _sessionHandle;
    }
    
}
