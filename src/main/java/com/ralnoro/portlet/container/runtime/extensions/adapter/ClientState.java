package com.ralnoro.portlet.container.runtime.extensions.adapter;

import javax.portlet.PortletRequest;
import javax.servlet.http.Cookie;

/**
 * Class to contain information about the state of the Client
 */
public class ClientState 
{    
    /**
     * Set the cookies
     * @param cookies cookie array
     */
    public void addCookies (Cookie[] cookies)
    {
    	// The caller's array is kept, not copied, so later changes to it show through getCookies;
    	// it may be null.
    	_cookies = cookies;
    }
    
    /**
     * Get the cookies
     * @return cookie array
     */
    public Cookie[] getCookies ()
    {
    	return _cookies;
    }
    
    /**
     * Set the authenticate token
     * @param authenticateToken authenticate token
     */
    public void setAuthenticateToken (String authenticateToken)
    {
        _authToken = authenticateToken;
    }
    
    /**
     * Get the authenticate token
     * @return authenticate token
     */
    public String getAuthenticateToken ()
    {
        return _authToken;
    }

    /**
     * Get the user Id
     * @return user Id
     */
    public String getUserId ()
    {
        return _userId;
    }
    
    /**
     * Set the user Id
     * @param userId user Id
     */
    public void setUserId (String userId)
    {
        _userId = userId;
    }

    /**
     * Set the Portlet request object
     * @param portletRequest Portlet request object
     */
    public void setPortletRequest (PortletRequest portletRequest)
    {
        // The request must not be null, as it is read right away below.
        _portletRequest = portletRequest;
        
        // Check if this is the GET or POST request
        if (portletRequest.getParameter(PARAM_LEGACY_POST) == null)
        	_isGetMethod = true;
        else
        	_isGetMethod = false;
    }
    
    /**
     * Get the Portlet request object
     * @return Portlet request Object
     */
    public PortletRequest getPortletRequest ()
    {
        return _portletRequest;
    }
    
    /**
     * Set the Portlet Proxy URL
     * @param portletProxyUrl Portlet Proxy URL
     */
    public void setPortletProxyUrl (String portletProxyUrl)
    {
    	_portletProxyUrl = portletProxyUrl;
    }
    
    /**
     * Get the Portlet Proxy URL
     * @return Portlet Proxy URL
     */
    public String getPortletProxyUrl ()
    {
    	return _portletProxyUrl;
    }

    /**
     * Set the View Item URL
     * @param viewItemUrl View Item URL
     */
    public void setViewItemUrl (String viewItemUrl)
    {
    	_viewItemUrl = viewItemUrl;
    }
    
    /**
     * Get the View Item URL
     * @return View Item URL
     */
    public String getViewItemUrl ()
    {
    	return _viewItemUrl;
    }

    /**
     * Get the method used for the original request
     * @return method value
     */
    public boolean isGetMethod ()
    {
    	return _isGetMethod;
    }

    /**
     * Set the method used for the original request
     * @param getMethod true for a GET request, false for a POST
     */
    public void isGetMethod (boolean getMethod)
    {
    	// Use this after setPortletRequest, since that setter resets the flag from the request
    	// parameters.
    	_isGetMethod = getMethod;
    }

    /**
     * Get the remote session Id
     * @return remote session Id
     */
    public String getRemoteSessionId()
    {
        return _remoteSessionId;
    }
    
    /**
     * Set the remote session Id
     * @param remoteSessionId the remote session Id
     */
    public void setRemoteSessionId (String remoteSessionId)
    {
        _remoteSessionId = remoteSessionId;
    }
        
    // Instance members
    private Cookie[]     _cookies;
    private String       _authToken;
    private PortletRequest _portletRequest;
	private String         _userId;
    private String       _portletProxyUrl;
    private String       _viewItemUrl;
	private String       _remoteSessionId;
    /**
     * Stays false if no request is ever set, so code reading it first sees POST.
     */
    private boolean      _isGetMethod;
    
    // Special parameter fields
    public static String PARAM_LEGACY_URL  = "adapter.legacy.url";
    /**
     * These fields are public and not final, so any code can change the parameter names at run
     * time, and the GET or POST check uses whatever value is current.
     */
    public static String PARAM_LEGACY_POST = "adapter.legacy.post";
    public static String PARAM_NAV_PORTLET = "adapter.nav.portlet";
}
