/*
 * Fetches the target of a portlet window's pending redirect over HTTP and returns the response
 * body, together with the window's registration, title, window state and portlet mode, as an
 * InvocationResult. processSendRedirect takes the redirect location from the window and clears it.
 * A relative location is turned into an absolute one using the incoming request's scheme, server
 * name and port. It then sends a GET through Commons HttpClient with an explicit Host header. The
 * session's user context is used only to scope log output, and the connection is released in the
 * finally block on every path.
 */
package com.ralnoro.portlet.container.components.invocation.impl;

import com.ralnoro.portlet.container.components.invocation.HttpRequestInvoker;
import com.ralnoro.portlet.container.components.invocation.InvocationResult;
import com.ralnoro.portlet.container.components.invocation.PortletWindow;
import com.ralnoro.portlet.util.SessionUtil;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.webapp.components.Logger;

import java.io.IOException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * sendRedirect() implementation for portlet requests. 
 */
public class HttpRequestInvokerImpl implements HttpRequestInvoker {
	/**
	 * Logging category for this class, passed with the user context on each log call so debug
	 * output can be enabled per user.
	 */
	private static final String _loggingContext = 
	    HttpRequestInvokerImpl.class.getName();
	private Logger _logger;
	
	public HttpRequestInvokerImpl(Logger logger) {
		_logger = logger;
	}
	
	/**
	 * The window must hold a redirect location. It is cleared before the fetch starts, so the
	 * location is used up even when the fetch then fails with an exception.
	 */
	public InvocationResult processSendRedirect(HttpServletRequest request, 
			PortletWindow window) throws Exception {
		
		UserContextInterface userContext = getUserContext(request);
		
		if (_logger.isDebugEnabled(_loggingContext, userContext)) {
			_logger.debug("processSendRedirect START - " + 
				"request: " + request + " window: " + window,
				_loggingContext, userContext);
		}
		
		InvocationResult retval = new InvocationResult();
		
		//Look up the resource as a URL using the scheme, server, and port
		//from the request.
		// do this as if calling another portal servlet on the same server.
		String location = window.getRedirectLocation();
		
		//Clear the redirect location.
		window.setRedirectLocation(null);
		
		if (location.indexOf("://") == -1) {
			StringBuffer buf = new StringBuffer();
			buf.append(request.getScheme()).append("://");
			buf.append(request.getServerName()).append(":");
			buf.append(request.getServerPort()).append(location);
			
			location = buf.toString();
		}
		
		if (_logger.isDebugEnabled(_loggingContext, userContext)) {
			_logger.debug("location: " + location + 
				" in processSendRedirect", _loggingContext, userContext);
		}
		
		GetMethod getMethod = null;
		
		try {
			// A location that cannot be parsed raises MalformedURLException, which is an
			// IOException, so it goes through the catch below and is rethrown.
			URL url = new URL(location);
			
			HttpClient httpClient = new HttpClient();

			getMethod = new GetMethod(location);
			// The query is copied from the parsed URL onto the method so the redirect's parameters
			// are sent with the GET.
			getMethod.setQueryString(url.getQuery());
			getMethod.setFollowRedirects(true);
			
			//Set the Host header explicitly
			StringBuffer hostHeader = new StringBuffer();
			hostHeader.append(url.getHost());
			// getPort() returns -1 when the URL has no explicit port; in that case the Host header
			// carries only the host name.
			if (url.getPort() != -1) {
				hostHeader.append(":").append(url.getPort());
			}
			
			Header header = new Header("Host", hostHeader.toString(), true);
			getMethod.addRequestHeader(header);
			
			// The status code is not inspected; whatever body the server returns becomes the
			// result content.
			httpClient.executeMethod(getMethod);
			
			retval.setRegistration(window.getRegistration());
			retval.setTitle(window.getTitle());
			retval.setWindowState(window.getWindowState());
			retval.setPortletMode(window.getPortletMode());
			
			// The body must be read here, before the finally block releases the connection it is
			// read from.
			byte[] responseBody = getMethod.getResponseBody();

			retval.setResults(responseBody);

		} catch(IOException e) {
			_logger.error(e.getMessage(), _loggingContext, userContext);
			// The redirect failed: no empty result is passed off as its content.
			throw e;
		} finally {	
			// getMethod is still null only when the URL failed to parse, in which case there is no
			// connection to release.
			if (getMethod != null) {
				getMethod.releaseConnection();
			}
		}
		
		if (_logger.isDebugEnabled(_loggingContext, userContext)) {
			_logger.debug("processSendRedirect END - retval: " + retval,
				_loggingContext, userContext);
		}
		
		return retval;
	}
	
    /**
     * Return the UserContextInterface from the request.
     */
    private final UserContextInterface getUserContext(
        HttpServletRequest request) {
        
        return SessionUtil.getUserContext(request);
    } 
}
