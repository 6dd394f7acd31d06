/*
 * Fetches a URL on behalf of a servlet request and returns its body and content type in a
 * ContentStreamerOutput held in memory. Each call builds a new HttpClient and applies the proxy
 * settings and CAS proxy ticket from PortletHelper. It forwards the caller's Authorization header
 * and sets the Host and Accept-Language headers. Cookies carry over between calls through the HTTP
 * session: the first call seeds them from the incoming request's cookies, each call restores them
 * into the client state, and the resulting state is saved back afterwards. Connections are
 * released in a finally block.
 */
package com.ralnoro.portal.portletsJSR.storedprocess;

import com.ralnoro.portal.portletsJSR.util.PortletHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.methods.GetMethod;

public class ContentStreamer {
	/**
	 * Session attribute holding the Vector of httpclient cookies shared by all calls in one HTTP
	 * session.
	 */
	private static final String 		COOKIES = "ContentStreamer.COOKIES";
	
	private String _language;
	/**
	 * Turns the locale into an Accept-Language value, so en_US becomes 'en-us'.
	 */
	public ContentStreamer(Locale locale)
	{
         String loc = locale.toString();
         loc = loc.toLowerCase();
         loc = loc.replace('_', '-');
         _language = loc;
	}
	
	public ContentStreamerOutput getContentStream(String urlString, HttpServletRequest request) throws IOException, HttpException {
		HttpSession session = request.getSession();
		ContentStreamerOutput retval = new ContentStreamerOutput();

        URL url = new URL(urlString);
        HttpClient client = new HttpClient();
        HttpState clientState = client.getState();
        
        PortletHelper.setProxy(client, url);
        
        // The proxy is chosen from the original URL and the GetMethod is built from the ticketed
        // string. The Host header below still comes from the original url.
        urlString = PortletHelper.addProxyTicket(urlString);
        
        GetMethod getMethod = new GetMethod(urlString);
        getMethod.setFollowRedirects(true);
        
        // The caller's Authorization header is passed on unchanged when present.
        String authorizationValue = request.getHeader("Authorization");
        if (authorizationValue != null) {
            Header authHeader = new Header("Authorization", authorizationValue);
            getMethod.addRequestHeader(authHeader);
        }
            
       //  need to add 'host' header, grabbing the host and port number (where the URL
        // names one) and concating them together for the header value.
        StringBuffer hostHeader = new StringBuffer();
        hostHeader.append(url.getHost());
        // getPort returns -1 when the URL names no port, and then the header is just the host.
        // With port 8080 it becomes host:8080.
        if (url.getPort() != -1) {
            hostHeader.append(":").append(url.getPort());
        }
        Header header = new Header("Host", hostHeader.toString(), true);
        getMethod.addRequestHeader(header);
        
        //set the accept-language to match the locale
        Header langHeader = new Header("Accept-Language", _language, true);
        getMethod.addRequestHeader(langHeader);

        
        try {
        	// a new http client is used for each request; the cookies are kept
        	// in the session as a Vector and restored into the client state.
            Vector<Cookie> cookies = (Vector<Cookie>) session.getAttribute(COOKIES);
            // Once the session holds a cookie Vector, the request's cookies are no longer read,
            // even if that Vector is empty.
            if (cookies != null) {
	            Enumeration<Cookie> cookieEnum = cookies.elements();
	            while (cookieEnum.hasMoreElements()) {
	            	Cookie cookie = cookieEnum.nextElement();
	            	clientState.addCookie(cookie);
	            }
	        }
            else {
            	// initialize the cookies in the http state instance.  
            	// first time in , we need to get and save the cookies
            	addCookies(request, url, client);
            }
            
            // Redirects are followed as set above. The body is copied whatever the response status
            // is.
            client.executeMethod(getMethod);

            Header contentTypeHeader = getMethod.getResponseHeader("Content-Type");

            String contentType = contentTypeHeader != null ? contentTypeHeader.getValue() : null;

            // A missing Content-Type header is reported as text/plain.
            if (contentType == null)
            {
                contentType = "text/plain";
            }

            retval.setContentType(contentType);

            InputStream responseBody = getMethod.getResponseBodyAsStream();

            // The whole body is buffered in memory, read 10000 bytes at a time, before it is
            // handed to the output object.
            ByteArrayOutputStream out = new ByteArrayOutputStream(10000);

            byte[] buffer = new byte[10000];

            int count;
            for (count = responseBody.read(buffer); count != -1; count = responseBody
                    .read(buffer))
            {
                out.write(buffer,0,count);
            }
            
            responseBody.close();

            out.close();
            retval.setStreamOutput(out);
            
        } finally {
            // save the cookies
            saveCookies(session, clientState);
        	cleanUp(getMethod, client);
        }
        
        return retval;
	}
	
	/**
	 * Replaces the session attribute with a new Vector copied from the client state's cookie
	 * array.
	 */
	private void saveCookies(HttpSession session, HttpState clientState) {
		// save cookies ..
	    Cookie[] cookies = clientState.getCookies();
	    Vector<Cookie> v = new Vector<Cookie>(cookies.length);
	    Collections.addAll(v, cookies);
	    session.setAttribute(COOKIES, v);		
	}

	private void cleanUp (GetMethod get, HttpClient client) {
		
        if (get != null) {
            get.releaseConnection();
        }
        
        if(client != null) {
        	// Closing connections idle for 0 ms closes every idle connection of this client, which
        	// is built for one call only.
        	client.getHttpConnectionManager().closeIdleConnections(0);
        }
		
	}

	/**
	 * Copies each request cookie into the client state, scoped to the target URL's host and path
	 * '/', keeping its name, value, max age and secure flag. A request with no cookies leaves the
	 * state empty.
	 */
	private void addCookies(HttpServletRequest request, URL url, HttpClient client) {
        HttpState clientState = client.getState();
		javax.servlet.http.Cookie[] cookieArray = request.getCookies();
        if (cookieArray == null) {
            return;
        }

        for (int i = 0; i < cookieArray.length; ++i)
        {
            javax.servlet.http.Cookie curCookie = cookieArray[i];
            Cookie cookie = new Cookie(url.getHost(),
                                       curCookie.getName(),
                                       curCookie.getValue(),
                                       "/",   
                                       curCookie.getMaxAge(), 
                                       curCookie.getSecure());
            clientState.addCookie(cookie);
        }
	}
}
