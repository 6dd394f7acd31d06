package com.ralnoro.portlet.container.client.taglib;

import java.io.IOException;

import javax.portlet.RenderResponse;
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
        try
        {
            // The same namespace as RenderResponse.getNamespace(), as the portlet specification asks.
            pageContext.getOut().print(((RenderResponse) pageContext.getResponse()).getNamespace());
        }
        catch (IOException ex)
        {
            throw new JspException(ex);
        }
        
        return EVAL_PAGE;
    }
}
