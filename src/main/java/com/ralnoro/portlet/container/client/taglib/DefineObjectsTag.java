/*
 * Custom JSP tag that exposes the current render request, render response and portlet config as
 * page-scoped variables for the rest of the JSP.
 */
package com.ralnoro.portlet.container.client.taglib;

import javax.portlet.PortletConfig;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * DefineObjectsTag
 */
public class DefineObjectsTag extends TagSupport
{
    private static final long serialVersionUID = 1522970198103287962L;

    /**
     * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
     */
    public int doStartTag() throws JspException
    {
        // These casts require the page to run inside a portlet render; any other request or
        // response type throws ClassCastException.
        RenderRequest renderRequest = (RenderRequest) pageContext.getRequest();
        RenderResponse renderResponse = (RenderResponse) pageContext.getResponse();
        // If this request attribute is absent, portletConfig is null.
        PortletConfig portletConfig = (PortletConfig) pageContext.getRequest().getAttribute("javax.portlet.config");

        pageContext.setAttribute("renderRequest", renderRequest, PageContext.PAGE_SCOPE);
        pageContext.setAttribute("renderResponse", renderResponse, PageContext.PAGE_SCOPE);
        pageContext.setAttribute("portletConfig", portletConfig, PageContext.PAGE_SCOPE);

        // Returning SKIP_BODY means any body of this tag is ignored.
        return SKIP_BODY;
    }
}
