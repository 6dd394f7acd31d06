/*
 * Produces render-phase portlet output by checking the content type a portlet asks for against the
 * types the request accepts. Only once a type has been accepted does it hand out the writer or
 * output stream from the base response. The accepted bare media type is kept in _contentType,
 * which getContentType reports and which gates getWriter and getPortletOutputStream, so
 * setContentType has to be called first. Action and render URLs are built fresh from the request,
 * window and URL prefix, while the title and namespace come from the window. createResourceURL,
 * getCacheControl, createElement and the addProperty overloads do nothing or return null.
 */
package com.ralnoro.portlet.container.components.invocation.impl;

import com.ralnoro.portal.persistence.SessionHandle;
import com.ralnoro.portlet.container.common.PortletRequestType;
import com.ralnoro.portlet.container.components.invocation.PortletWindow;
import com.ralnoro.portlet.container.components.invocation.impl.res.RB;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.webapp.components.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Enumeration;

import javax.portlet.CacheControl;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.PortletURL;
import javax.portlet.RenderResponse;
import javax.portlet.ResourceURL;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Subclass of BasePortletResponseImpl that implements the RenderResponse 
 * interface
 */
public class RenderResponseImpl extends BasePortletResponseImpl 
							    implements RenderResponse 
{

	/**
	 * Context key passed with every logger call here, letting debug output for render responses be
	 * enabled by this class's name.
	 */
	private static final String _loggingContext = RenderResponseImpl.class.getName ();	
	
	/**
	 * Holds the bare media type from the last accepted setContentType call, for example
	 * "text/html" even when the caller passed "text/html; charset=UTF-8". It is null until then,
	 * and it is only ever assigned in setContentType, so reset and resetBuffer leave it unchanged.
	 */
	private String _contentType = null;
	
    /**
     * Constructor 
     */
    public RenderResponseImpl (PortletInteractionFactoryImpl interactionFactory, 
                          Logger logger,
                          PortletRequest portletRequest,
                          UserContextInterface userContext,
                          SessionHandle sessionHandle,
                          HttpServletResponse servletResponse,
                          PortletWindow window,
                          String urlPrefix)
    {
        // The request, window, URL prefix and factory used below (_portletRequest, _window,
        // _urlPrefix, _factory) are stored by the base class.
        super (interactionFactory, logger, portletRequest, userContext, sessionHandle, servletResponse, window, urlPrefix);
    } // end constructor


    /*
     * String representation of object
     */
    public String toString ()
    {
        StringBuffer buf = new StringBuffer ();
        buf.append ("Render").append (super.toString ());
        return buf.toString ();
    } // end toString


    /**
     * Implementation of createActionURL () from RenderResponse
     */
    public PortletURL createActionURL ()
    {
        UserContextInterface uc = getUserContext ();
        _logger.debug ("createActionURL START",_loggingContext, uc);
        // Each call builds a new URL object tied to this response's request, window and prefix and
        // marked as an action URL; nothing is cached, so two calls yield two separate URL objects.
        PortletURL retval = new PortletURLImpl (_portletRequest, _window, _urlPrefix,PortletRequestType.ACTION);
        if_debug_enabled:
        {
            if ( ! _logger.isDebugEnabled (_loggingContext, uc) )
                break if_debug_enabled;
            _logger.debug ("createActionURL END - retval: " + retval,_loggingContext, uc);
        } // end block: if_debug_enabled
        return retval;
    } // end createActionURL


    /**
     * Returns null, so portlets cannot obtain resource URLs from a render response.
     */
    public ResourceURL createResourceURL ()
    {
        return null;
    } // end createResourceURL


    /**
     * Implementation of createRenderURL () from RenderResponse
     */
    public PortletURL createRenderURL ()
    {
        UserContextInterface uc = getUserContext ();
        _logger.debug ("createRenderURL START",_loggingContext, uc);
        // Built the same way as createActionURL but marked with the RENDER request type.
        PortletURL retval = new PortletURLImpl (_portletRequest, _window, _urlPrefix,PortletRequestType.RENDER);
        if_debug_enabled:
        {
            if ( ! _logger.isDebugEnabled (_loggingContext, uc) )
                break if_debug_enabled;
            _logger.debug ("createRenderURL END - retval: " + retval,_loggingContext, uc);
        } // end block: if_debug_enabled
        return retval;
    } // end createRenderURL


    /**
     * Implementation of getNamespace () from RenderResponse
     */
    public String getNamespace ()
    {
        UserContextInterface uc = getUserContext ();
        _logger.debug ("getNamespace START",_loggingContext, uc);
        // The namespace is derived from the window's render state id: an id of 42 gives "ns_42_".
        // A null render state would raise NullPointerException here.
        String retval = "ns_" + _window.getRenderState ().getId () + "_";
        if_debug_enabled:
        {
            if ( ! _logger.isDebugEnabled (_loggingContext, uc) )
                break if_debug_enabled;
            _logger.debug ("getNamespace END - retval: " + retval,_loggingContext, uc);
        } // end block: if_debug_enabled
        return retval;
    } // end getNamespace


    /**
     * Implementation of getCacheControl () from RenderResponse
     */
    public CacheControl getCacheControl ()
    {
        // Always null, so callers cannot adjust caching through this response.
        return null;
    } // end getCacheControl

    
    /**
     * Implementation of getContentType () from RenderResponse
     */
    public String getContentType ()
    {
        // Reports the bare type without parameters; the parameters were passed only to the base
        // response.
        return _contentType;    	
    } // end getContentType


    /**
     * Implementation of getWriter () from RenderResponse
     */
    public PrintWriter getWriter () throws IOException
    {
        UserContextInterface uc = getUserContext ();
        _logger.debug ("getWriter START",_loggingContext, uc);
        if_error:
        {
            // Enforces the order setContentType before getWriter: while _contentType is null,
            // IllegalStateException is thrown and the base writer is never requested.
            if ( null != _contentType )
                break if_error;
            throw new IllegalStateException ("contentType not set");
        } // end block: if_error
        PrintWriter retval = super.getWriter ();
        if_debug_enabled:
        {
            if ( ! _logger.isDebugEnabled (_loggingContext, uc) )
                break if_debug_enabled;
            _logger.debug ("getWriter END - retval: " + retval,_loggingContext, uc);
        } // end block: if_debug_enabled
        return retval;
    } // end getWriter


    /**
     * Implementation of getPortletOutputStream () from RenderResponse
     */
    public OutputStream getPortletOutputStream () throws IOException
    {
        UserContextInterface uc = getUserContext ();
        _logger.debug ("getPortletOutputStream START",_loggingContext, uc);
        if_error:
        {
            if ( null != _contentType )
                break if_error;
            throw new IllegalStateException ("contentType not set");
        } // end block: if_error
        // Requires the same content type precondition as getWriter, then returns the base class's
        // servlet output stream, exposed as a plain OutputStream.
        ServletOutputStream retval = super.getOutputStream ();
        if_debug_enabled:
        {
            if ( ! _logger.isDebugEnabled (_loggingContext, uc) )
                break if_debug_enabled;
            _logger.debug ("getPortletOutputStream END - retval: " + retval,_loggingContext, uc);
        } // end block: if_debug_enabled
        return retval;
    } // end getPortletOutputStream


    /**
     * Implementation of setTitle () from RenderResponse
     */
    public void setTitle (String title)
    {
        UserContextInterface uc = getUserContext ();
        if_debug_enabled:
        {
            if ( ! _logger.isDebugEnabled (_loggingContext, uc) )
                break if_debug_enabled;
            _logger.debug ("setTitle START title: " + title,_loggingContext, uc);
        } // end block: if_debug_enabled
        // The title is stored on the window, and getTitle reads it back from the same window.
        _window.setTitle (title);
        _logger.debug ("setTitle END",_loggingContext, uc);
    } // end setTitle

    
    /**
     * Ignores its argument; supplying next possible modes has no effect.
     */
    public void setNextPossiblePortletModes (Collection<PortletMode> portletModes)
    {
    } 


    /**
     * Implementation of reset () from RenderResponse
     */
    public void reset ()
    {
        UserContextInterface uc = getUserContext ();
        _logger.debug ("reset START",_loggingContext, uc);
        if_error:
        {
            // Reset is refused once the response is committed; otherwise the base class performs
            // it, and _contentType is left as it was.
            if ( ! isCommitted () )
                break if_error;
            throw new IllegalStateException ("already committed");
        } // end block: if_error
        super.reset ();
        _logger.debug ("reset END",_loggingContext, uc);
    } // end reset
    

    /**
     * Implementation of getTitle () from RenderResponse
     */
    public String getTitle ()
    {
        UserContextInterface uc = getUserContext ();
        _logger.debug ("getTitle START",_loggingContext, uc);
        String retval = _window.getTitle ();
        if_debug_enabled:
        {
            if ( ! _logger.isDebugEnabled (_loggingContext, uc) )
                break if_debug_enabled;
            _logger.debug ("getTitle END - retval: " + retval,_loggingContext, uc);
        } // end block: if_debug_enabled
        return retval;
    } // end getTitle


    /**
     * Implementation of resetBuffer () from RenderResponse
     */
    public void resetBuffer ()
    {
        UserContextInterface uc = getUserContext ();
        _logger.debug ("resetBuffer START",_loggingContext, uc);
        if_error:
        {
            if ( ! isCommitted () )
                break if_error;
            throw new IllegalStateException ("already committed");
        } // end block: if_error
        // Same committed check as reset, guarding the base class's buffer reset.
        super.resetBuffer ();
        _logger.debug ("resetBuffer END",_loggingContext, uc);
    } // end resetBuffer


    /**
     * Implementation of release () from RenderResponse
     */
    public void release ()
    {
        UserContextInterface uc = getUserContext ();
        _logger.debug ("release START",_loggingContext, uc);
        // Hands this response object back to the factory's release method, mirroring the request's
        // release.
        _factory.release (this);
        _logger.debug ("release END",_loggingContext, uc);
    } // end release

    
    /**
     * Returns null, and the addProperty overloads below discard their arguments.
     */
    public Element createElement (String tagName) throws DOMException 
    {
        return null;
    }

    
    public void addProperty (Cookie cookie) 
    {
    } 

    
    public void addProperty (String key, Element element) 
    {
    } // end addProperty


    /**
     * Implementation of setContentType () from RenderResponse
     */
    public void setContentType (String type)
    {
        // Parameters after ';' are split off so that only the bare media type is matched. For
        // "text/html; charset=UTF-8", type becomes "text/html" and typeParameters becomes ";
        // charset=UTF-8". A null type throws NullPointerException here.
        int pos1 = type.indexOf (';');
        String typeParameters = null;
        if ( pos1 > -1 )
        {
        	typeParameters = type.substring (pos1);
        	type = type.substring (0,pos1);
        } // end if
        UserContextInterface uc = getUserContext ();
        if_debug_enabled:
        {
            if ( ! _logger.isDebugEnabled (_loggingContext, uc) )
                break if_debug_enabled;
            _logger.debug ("setContentType START type: " + type,_loggingContext, uc);
        } // end block: if_debug_enabled
        // Every type accepted by the request is tested with wildcard matching. The loop runs to
        // the end even after a match, and found stays true once it is set. An empty enumeration
        // leaves found false, so every requested type is then rejected.
        Enumeration<String> reqTypes = _portletRequest.getResponseContentTypes ();
        boolean found = false;
        while ( reqTypes.hasMoreElements () )
        {
            String curType = reqTypes.nextElement ();
            if ( typesMatchWithWildCards (type, curType) )
            {
                found = true;
            }
        } // end while
        if_not_found:
        {
            if ( found )
                break if_not_found;
            // The message pattern comes from the resource bundle, and the bare type fills argument
            // 0.
            String pattern = RB.getStringResource ("content.type.not.in.render.request.fmt.txt");
            String message = MessageFormat.format (pattern, new Object[] { type });
            throw new IllegalArgumentException (message);
        } // end block: if_not_found
    	// Only the bare type is remembered, so getContentType never includes parameters.
    	_contentType = type;
        if ( null != typeParameters )
        {
        	StringBuffer newType = new StringBuffer ();
        	newType.append (type).append (typeParameters);
        	// The base response receives the original parameters reattached exactly as the caller
        	// wrote them, for example "text/html" plus "; charset=UTF-8" gives "text/html;
        	// charset=UTF-8".
        	super.setContentType (newType.toString ());
        } else {
        	super.setContentType (_contentType);
        } // end else
        _logger.debug ("setContentType END",_loggingContext, uc);
    } // end setContentType
    
    
    private boolean typesMatchWithWildCards (String type1, String type2)
    {
        UserContextInterface uc = getUserContext ();
        if_debug_enabled:
        {
            if ( ! _logger.isDebugEnabled (_loggingContext, uc) )
                break if_debug_enabled;
            _logger.debug ("typesMatchWithWildCards START type1: " + type1 + " type2: " + type2,_loggingContext, uc);
        } // end block: if_debug_enabled
    	boolean retval = false;
    	boolean frontMatches = false;
    	boolean backMatches = false;
    	// Both types must contain a slash; a value such as "text" on either side is treated as
    	// malformed and never matches.
    	if ( type1.indexOf ('/') != -1 && 
    		 type2.indexOf ('/') != -1
    	   )
    	{
    		// Splitting happens at the first slash, so "application/vnd/x" has front "application"
    		// and back "vnd/x".
    		String front1 = type1.substring (0,type1.indexOf ('/'));
    		String back1 = type1.substring (type1.indexOf ('/') + 1);
    		String front2 = type2.substring (0,type2.indexOf ('/'));
    		String back2 = type2.substring (type2.indexOf ('/') + 1);
    		if_debug_enabled:
    		{
    			if ( ! _logger.isDebugEnabled (_loggingContext, uc) )
    				break if_debug_enabled;
    			_logger.debug ("in typesMatchWithWildCards front1: " + front1 + " front2: " + front2 + " back1: " + back1 + " back2: " + back2,_loggingContext, uc);
    		} // end block: if_debug_enabled
    		// The comparison uses equals and is therefore case-sensitive: "Text/HTML" does not
    		// match "text/html".
    		frontMatches = ( front1.equals ("*") ||
    						 front2.equals ("*") ||
    						 front1.equals (front2)
    					   );
    		backMatches = ( back1.equals ("*") ||
    						back2.equals ("*") ||
    						back1.equals (back2)
    				    );
    		retval = ( frontMatches && backMatches );
    	} else {
    		_logger.debug ("type1 or type2 is malformed",_loggingContext, uc);
    		retval = false;
    	} // end else
	    if_debug_enabled:
	    {
	        if ( ! _logger.isDebugEnabled (_loggingContext, uc) )
	            break if_debug_enabled;
	        _logger.debug ("typesMatchWithWildCards END - retval: " + retval,_loggingContext, uc);	            
		} // end block: if_debug_enabled
    	return retval;
    }; // end typesMatchWithWildCards

}
