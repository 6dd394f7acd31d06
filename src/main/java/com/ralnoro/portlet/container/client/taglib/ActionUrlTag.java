/*
 * Custom JSP tag that builds an action URL from the portlet mode, window state and parameters
 * gathered by the base class. It then either prints the URL or stores it in the page attribute
 * named by var.
 */
package com.ralnoro.portlet.container.client.taglib;

import com.ralnoro.portlet.container.common.PortletRequestType;
import com.ralnoro.portlet.container.common.UrlBuilder;

import java.io.IOException;

import javax.servlet.jsp.JspException;

/**
 * ActionUrlTag
 */
public class ActionUrlTag extends PortletUrlTag
{
    private static final long serialVersionUID = 1L;

    /**
     * @see javax.servlet.jsp.tagext.BodyTagSupport#doEndTag()
     */
    public int doEndTag() throws JspException
    {
        // The base check runs first, so an invalid mode and window-state pair throws before any
        // URL is built.
        super.doEndTag();

        String actionString = UrlBuilder.buildUrl(_request,
                PortletRequestType.ACTION.toString(), _windowState, _portletMode, _params);

        // cleanup for next use
        _params.clear();

        try
        {
            if(_scopedVar != null)
            {
                pageContext.setAttribute(_scopedVar, actionString);
            }
            else
            {
                pageContext.getOut().print(actionString);
            }
        }
        catch(IOException ex)
        {
            throw new JspException(ex);
        }

        return EVAL_PAGE;
    }

    /**
     * @see javax.servlet.jsp.tagext.BodyTagSupport#release()
     */
    public void release()
    {
        super.release();
    }
}
