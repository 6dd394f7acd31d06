/*
 * Resource bundle backed by a properties stream that overrides the three standard portlet keys for
 * title, short title and keywords. init must be called after construction. It resolves each value
 * from the properties first, then from the PortletInfoType, with the title finally falling back to
 * the portlet name and the short title to the title. handleGetObject then serves those cached
 * values and passes every other key, and any of the three still null, to the properties.
 */
package com.ralnoro.portlet.container.client.impl;

import com.ralnoro.portlet.container.oxm.KeywordsType;
import com.ralnoro.portlet.container.oxm.PortletInfoType;
import com.ralnoro.portlet.container.oxm.ShortTitleType;
import com.ralnoro.portlet.container.oxm.TitleType;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

public class PortletResourceBundle extends PropertyResourceBundle
{
    /**
     * These three key names are both read from the properties during init and answered by
     * handleGetObject.
     */
    public static String TITLE = "javax.portlet.title";

    public static String SHORT_TITLE = "javax.portlet.short-title";

    public static String KEYWORDS = "javax.portlet.keywords";

    private String _title;

    private String _shortTitle;

    private String _keywords;

    public PortletResourceBundle(InputStream stream) throws IOException
    {
        super(stream);
    }

    /**
     * Before init runs, all three cached fields are null, so lookups of these keys go straight to
     * the properties.
     */
    public void init(String portletName, PortletInfoType portletInfoType)
    {
        _title = getTitle(portletName, portletInfoType);
        _shortTitle = getShortTitle(portletInfoType);
        // For example, with no short-title property and no short title in the portlet info, the
        // short title equals the resolved title.
        if (_shortTitle == null)
        {
            _shortTitle = _title;
        }
        _keywords = getKeywords(portletInfoType);
    }

    public Object handleGetObject(String key)
    {
        Object retval = null;

        if (TITLE.equals(key))
        {
            retval = _title;
        } else if (SHORT_TITLE.equals(key))
        {
            retval = _shortTitle;
        } else if (KEYWORDS.equals(key))
        {
            retval = _keywords;
        }

        // A null cached value, such as keywords found nowhere, falls back to the properties. Those
        // return null for a missing key, so getObject or getString then throws
        // MissingResourceException unless a parent bundle has it.
        if (retval == null)
        {
            retval = super.handleGetObject(key);
        }

        return retval;
    }

    private String getShortTitle(PortletInfoType portletInfoType)
    {
        String retval = null;

        retval = (String) super.handleGetObject(SHORT_TITLE);
        if (retval == null && portletInfoType != null)
        {
            ShortTitleType shortTitleType = portletInfoType.getShortTitle();
            if (shortTitleType != null)
                retval = shortTitleType.getValue();
        }
        return retval;
    }

    private String getKeywords(PortletInfoType portletInfoType)
    {
        String retval = null;

        retval = (String) super.handleGetObject(KEYWORDS);
        if (retval == null && portletInfoType != null)
        {
            KeywordsType keywordsType = portletInfoType.getKeywords();
            if (keywordsType != null)
                retval = keywordsType.getValue();
        }
        return retval;
    }

    /**
     * Example: with no title property and a portlet-info title of "Weather", the result is
     * "Weather". With no portlet info either, it is the portlet name itself.
     */
    private String getTitle(String portletName, PortletInfoType portletInfoType)
    {
        String retval = null;
        // Calls super.handleGetObject to read the properties directly. Calling this class's
        // override would return the cached field, which init is still filling in.
        retval = (String) super.handleGetObject(TITLE);
        if (retval == null && portletInfoType != null)
        {
            TitleType titleType = portletInfoType.getTitle();
            if (titleType != null)
                retval = titleType.getValue();
        }
        if (retval == null)
        {
            retval = portletName;
        }
        return retval;
    }
}
