package com.ralnoro.portlet.container.client.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.taglibs.standard.lang.support.ExpressionEvaluatorManager;

/**
 * ParamTag
 */
public class ParamTag extends TagSupport
{
    private static final long serialVersionUID = 1L;

    /** param name */
    private String _name;

    /** param value */
    private String _value;

    /**
     * @param name param name
     */
    public void setName(String name)
    {
        _name = name;
    }

    /**
     * @param value param value
     */
    public void setValue(String value)
    {
        _value = value;
    }

    /**
     * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
     */
    public int doEndTag() throws JspException
    {
        // crude support for JSTL expression language 
        if(_name.startsWith("${"))
        {
            // The evaluated name is written back to the field, so a reused tag instance holds the
            // result and no longer the original expression.
            _name = (String) evaluateAttribute("name", _name);
        }
        
        if(_value.startsWith("${"))
        {
            _value = (String) evaluateAttribute("value", _value);
        }

        // With no enclosing portlet URL tag, the parameter is dropped silently.
        PortletUrlTag tag = (PortletUrlTag) PortletUrlTag.findAncestorWithClass(this, PortletUrlTag.class);

        if(tag != null)
        {
            // Repeating the same name adds another value; earlier values are kept.
            tag.addParam(_name, _value);
        }

        return EVAL_PAGE;
    }

    /**
     * @see javax.servlet.jsp.tagext.TagSupport#release()
     */
    public void release()
    {
        _name = null;
        _value = null;
    }
    
    /**
     * Evaluate the request-time attribute if neccessary (e.g. JSTL)
     * 
     * @param attrName attribute Name
     * @param expression EL expression
     * @return String evaluated EL
     * @throws JspException
     */
    private Object evaluateAttribute(String attrName, String expression) throws JspException
    {
        // The result is coerced to String, so the casts in doEndTag are valid.
        return ExpressionEvaluatorManager.evaluate(attrName, expression,
                String.class, this, pageContext);
    }

}
