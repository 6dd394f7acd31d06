package com.ralnoro.portlet.container.client.taglib;

import com.ralnoro.portlet.container.runtime.extensions.RenderStateMachine;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * PortletUrlTag
 */
public abstract class PortletUrlTag extends BodyTagSupport
{
    private static final long serialVersionUID = 3903857524579472013L;

    /** parameters are stored as a map of name to list of values */
    protected Map<String, List<String>> _params = new HashMap<String, List<String>>();

    /** servlet request */
    protected ServletRequest _request;

    /** WindowState */
    protected WindowState _windowState;

    /** PortletMode */
    protected PortletMode _portletMode;

    /** RenderStateMachine */
    protected RenderStateMachine _stateMachine;
    
    /** name of the page attribute that receives the url instead of writing it out */
    protected String _scopedVar;

    /**
     * @see javax.servlet.jsp.tagext.BodyTagSupport#doStartTag()
     */
    public int doStartTag() throws JspException
    {
        // The setters also call init, so the request and state machine may already be set before
        // this point.
        init(); // optional - it will automatically be called on each setter
        return EVAL_BODY_INCLUDE;
    }

    /**
     * Initialize servletRequest and the render state machine.
     */
    private void init() throws JspException
    {
        try
        {
            // save httpServletRequest
            _request = pageContext.getRequest();

            // retrieve the render state machine from the request
            _stateMachine = (RenderStateMachine) _request.getAttribute("sas.psc.rsm");
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            throw new JspException(e.getMessage());
        }
    }

    /**
     * Add a url parameter
     *
     * @param name parameter name
     * @param value parameter value
     */
    public void addParam(String name, String value)
    {
        List<String> values = _params.get(name);

        if(values == null)
        {
            // A name seen for the first time gets a new list; the put below stores it, and for an
            // existing list the put has no effect.
            values = new ArrayList<String>();
        }

        // The container's URLs carry URL-encoded values, as PortletURL gives them.
        values.add(URLEncoder.encode(value, StandardCharsets.UTF_8));

        _params.put(name, values);
    }

    /**
     * @see javax.servlet.jsp.tagext.BodyTagSupport#release()
     */
    public void release()
    {
        _params.clear();
        _request = null;
        _windowState = null;
        _portletMode = null;
        _stateMachine = null;
        _scopedVar = null;
    }

    /**
     * @see javax.servlet.jsp.tagext.BodyTagSupport#doEndTag()
     */
    public int doEndTag() throws JspException
    {
        // The pair is checked again here because either attribute may have been set without the
        // other; if neither is set, the check is skipped.
        if((_portletMode != null) && (_windowState != null) && !_stateMachine.isCombinationValid(_portletMode, _windowState))
        {
            throw new JspException("Invalid PortletMode/WindowState combination: " + _portletMode.toString() + ", " + _windowState.toString());
        }

        return EVAL_PAGE;
    }

    /**
     * Set scoped variable name
     *
     * @param var variable name
     */
    public void setVar(String var) throws JspException
    {
        _scopedVar = var;
    }

    /**
     * Set secure flag
     *
     * @param secure secure
     *
     * @throws JspException 
     */
    public void setSecure(String secure) throws JspException
    {
        // Every call fails, so any page that sets the secure attribute fails when the tag runs.
        throw new JspException("setSecure(" + secure + ").  NOT SUPORTED");
    }

    /**
     * Set WindowState
     *
     * @param state window state value
     */
    public void setWindowState(String state) throws JspException
    {
        // init runs first because this setter can be called before doStartTag, and the state
        // machine is needed for the checks below.
        init();

        WindowState windowState = new WindowState(state);

        boolean supported = _stateMachine.isWindowStateSupported(windowState);

        // check portletMode/Window combination
        if(_portletMode != null)
        {
            boolean validCombo = _stateMachine.isCombinationValid(_portletMode, windowState);

            if(!validCombo)
            {
                throw new JspException("Invalid PortletMode/WindowState combination: " + _portletMode.toString() + ", " + windowState.toString());
            }
        }

        // On any failure the field keeps its earlier value.
        if(supported)
        {
            this._windowState = windowState;
        }
        else
        {
            throw new JspException("WindowState NOT SUPPORTED: " + windowState.toString());
        }
    }

    /**
     * Set PortletMode
     *
     * @param mode portlet mode value
     */
    public void setPortletMode(String mode) throws JspException
    {
        // Same order as setWindowState: init first, then the combination check, then the support
        // check.
        init();

        PortletMode portletMode = new PortletMode(mode);

        boolean supported = _stateMachine.isPortletModeSupported(portletMode);

        // check portletMode/Window combination
        if(_windowState != null)
        {
            boolean validCombo = _stateMachine.isCombinationValid(portletMode, _windowState);

            if(!validCombo)
            {
                throw new JspException("Invalid PortletMode/WindowState combination: " + portletMode.toString() + ", " + _windowState.toString());
            }
        }

        if(supported)
        {
            this._portletMode = portletMode;
        }
        else
        {
            throw new JspException("PortletMode NOT SUPPORTED: " + portletMode.toString());
        }
    }

    /**
     * Returns the extra url path that identifies the PortletContainer
     *
     * @return String url prefix
     */
    protected String getUrlPrefix()
    {
        HttpServletRequest request = (HttpServletRequest) _request; 
        StringBuffer buf = new StringBuffer();

        // A missing context path attribute is appended as the text "null".
        buf.append(request.getAttribute("sas.portlet.container.context.path"));
        buf.append("/portlet/"); //$NON-NLS-1$

        return buf.toString();
    }
}
