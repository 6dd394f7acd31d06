package com.ralnoro.portlet.container.components.invocation.impl;

import com.ralnoro.portal.persistence.SessionHandle;
import com.ralnoro.portlet.container.components.invocation.PortletWindow;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.webapp.components.Logger;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

import javax.portlet.ActionResponse;
import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletRequest;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Action-phase response. Window state, mode and render parameters are written straight onto the
 * window. Any of them rules out a later redirect, and a redirect rules out all of them.
 */
class ActionResponseImpl
    extends BasePortletResponseImpl
    implements ActionResponse {
    private static final String _loggingContext = ActionResponseImpl.class.getName();
    // Set if the Action Response is ever manipulated
    private boolean _isTainted = false;
    // Set if the Action Response redirects
    private boolean _isRedirected = false;

    // This method instantiates a new ActionResponseImpl with the correct information
    // passed on in the method call parameters. A ActionResponseImpl is responsible for
    // many things in the underlying model. Some such as setting the window state, or portlet
    // mode of the current portlet window state. Part of the infrastructure required to 
    // instantiate one of these objects are defined below.
    public ActionResponseImpl(PortletInteractionFactoryImpl factory, Logger logger,
                              PortletRequest request, UserContextInterface userContext,
                              SessionHandle sessionHandle, HttpServletResponse response, 
                              PortletWindow window, String urlPrefix)
    {
        super(factory, logger, request, userContext, sessionHandle, response, window, urlPrefix);
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("Action").append(super.toString());
        return sb.toString();
    }
    
    // Set the window state we want to enter during the render part of the request.
    public void setWindowState(WindowState state) throws WindowStateException
    {
    	UserContextInterface userContext = getUserContext();
    	if (super._logger.isDebugEnabled(_loggingContext, userContext)) {
    		super._logger.debug("setWindowState START - state: " + state, _loggingContext, userContext);
    	}
        // throwIfRedirected will toss an exception if the action response happens to be
        // in an invalid state
        throwIfRedirected();
        // The window decides which states are allowed; a rejected state leaves the window
        // untouched and the response untainted.
        if (super._window.isWindowStateValid(state))
        {
            super._window.setWindowState(state);
            _isTainted = true;
            super._logger.debug("setWindowState END", _loggingContext, userContext);
        }
        else
            throw new WindowStateException("INVALID WINDOW STATE", state);
    }

    // Verify whether or not the mode is valid and set the portlet mode of the window
    // from which the action is originating from.
    public void setPortletMode(PortletMode mode) throws PortletModeException
    {
    	UserContextInterface userContext = getUserContext();
    	if (super._logger.isDebugEnabled(_loggingContext, userContext)) {
    		super._logger.debug("setPortletMode START - mode: " + mode, _loggingContext, userContext);
    	}
        throwIfRedirected();
        // The mode is checked against the portlet's registration, not the window.
        if (super._window.getRegistration().isModeSupported(mode))
        {
            super._window.setPortletMode(mode);
            _isTainted = true;
            super._logger.debug("setPortletMode END", _loggingContext, userContext);
        }
        else
            throw new PortletModeException("MODE NOT SUPPORTED", mode);
    }

    // Set this action response window's render parameters.
    public void setRenderParameters(Map<String, String[]> params)
    {
    	UserContextInterface userContext = getUserContext();
    	if (super._logger.isDebugEnabled(_loggingContext, userContext)) {
    		super._logger.debug("setRenderParams START - params: " + params, _loggingContext, userContext);
    	}
        throwIfRedirected();
        // A null map is rejected before the window is touched; a null value in setRenderParameter
        // is passed through, since only the name is checked.
        throwIfNull(params);
        super._window.setRenderParameters(params);
        _isTainted = true;
        super._logger.debug("setRenderParams END", _loggingContext, userContext);
    }

    // Set a render parameter on this action response window.
    public void setRenderParameter(String name, String value)
    {
    	UserContextInterface userContext = getUserContext();
    	if (super._logger.isDebugEnabled(_loggingContext, userContext)) {
    		super._logger.debug("setRenderParameter START - name: " + name + " value: " + value, _loggingContext, userContext);
    	}
        throwIfRedirected();
        throwIfNull(name);
        super._window.setRenderParameter(name, value);
        _isTainted = true;
        super._logger.debug("setRenderParameter END", _loggingContext, userContext);
    }

    // Set a multi-valued render parameter on this action response window.
    public void setRenderParameter(String name, String[] values)
    {
    	UserContextInterface userContext = getUserContext();
    	if (super._logger.isDebugEnabled(_loggingContext, userContext)) {
    		super._logger.debug("setRenderParameter START - name: " + name + " values: " + values, _loggingContext, userContext);
    	}
        throwIfRedirected();
        throwIfNull(name);
        super._window.setRenderParameter(name, values);
        _isTainted = true;
        super._logger.debug("setRenderParameter END", _loggingContext, userContext);
    }

    // Returns an instance of this object to the object pool.
    public void release()
    {
    	UserContextInterface userContext = getUserContext();
    	super._logger.debug("release START", _loggingContext, userContext);
        super._factory.release(this);
        super._logger.debug("release END", _loggingContext, userContext);
    }

    // Send a redirect to the user agent.
    public void sendRedirect(String url) throws IOException
    {
    	UserContextInterface userContext = getUserContext();
    	if (super._logger.isDebugEnabled(_loggingContext, userContext)) {
    		super._logger.debug("sendRedirect START - url: " + url, _loggingContext, userContext);
    	}
        if (url != null)
        {
            // A redirect after any state, mode or parameter change is refused.
            if (_isTainted)
                throw new IllegalStateException();
            String contextPath = super._window.getRegistration().getContextPath() + "/";
            String server = super._portletRequest.getScheme() + "://" + super._portletRequest.getServerName()
                + ":" + super._portletRequest.getServerPort();
            // The URL must lie in the portlet's context on this server: a path that starts with the
            // context path, or that path after this server's scheme, host and port. A URL that only
            // contains the context path somewhere else is refused.
            if (!url.startsWith(contextPath) && !url.startsWith(server + contextPath))
                throw new IllegalArgumentException();
            super._window.setRedirectLocation(url);
            // From here on every setter fails through throwIfRedirected. A null URL sets nothing
            // and leaves the response open to further changes.
            _isRedirected = true;
        } else {
        	super._logger.debug("url == null in sendRedirect", _loggingContext, userContext);
        }
        super._logger.debug("sendRedirect END", _loggingContext, userContext);
    }

    public void sendRedirect(String location, String renderUrlParamName) throws IOException
    {
    }

    public void setEvent(QName name, Serializable value)
    {
    }

    public void setEvent(String name, Serializable value)
    {
    }

    public void removePublicRenderParameter(String name)
    {
    }

    public PortletMode getPortletMode()
    {
        return null;
    }

    public WindowState getWindowState()
    {
        return null;
    }

    public Map<String, String[]> getRenderParameterMap()
    {
        return null;
    }
    
    // A handy method to place in most every set method to prevent performing
    // an action when the action response is being redirected.
    private void throwIfRedirected() throws IllegalStateException
    {
        // Guards every setter so nothing changes the window once a redirect location is recorded.
        if (_isRedirected)
            throw new IllegalStateException();
    }

    // A handy method to place in most every set method to prevent the object from
    // continuing with an action if an argument is defined to be null.
    private void throwIfNull(Object obj) throws IllegalArgumentException
    {
        if (obj == null)
            throw new IllegalArgumentException();
    }
    
    public void addProperty(Cookie cookie) 
    {

    }

    public void addProperty(String key, Element element) 
    {

    }

    public Element createElement(String tagName)
            throws DOMException 
    {
        return null;
    }

    public String getNamespace() 
    {
        return null;
    }
}
