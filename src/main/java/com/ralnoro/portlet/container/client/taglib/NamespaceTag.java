/*
 * Custom JSP tag that prints a namespace token for the current portlet window, made from the
 * window id stored in a request attribute.
 */
package com.ralnoro.portlet.container.client.taglib;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * NamespaceTag
 */
public class NamespaceTag extends TagSupport
{
    private static final long serialVersionUID = -8955035989010966389L;

    /**
     * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
     */
    public int doEndTag() throws JspException
    {
        ServletRequest request = pageContext.getRequest();
        String windowId = (String) request.getAttribute("sas.psc.windowid");

        try
        {
            // Prefixing "p" gives a token such as "p17" for window id "17"; a missing attribute
            // prints "pnull".
            pageContext.getOut().print("p" + windowId); //$NON-NLS-1$
        }
        catch (IOException ex)
        {
            throw new JspException(ex);
        }
        
        return EVAL_PAGE;
    }
}
