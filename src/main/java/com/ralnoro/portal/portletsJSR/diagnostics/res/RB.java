package com.ralnoro.portal.portletsJSR.diagnostics.res;

import com.ralnoro.util.RBBase;

import java.util.Locale;

/**
 * Strings of the diagnostics portlet and its services, from the "Resources" bundle of this package.
 */
public final class RB extends RBBase
{
    /**
     * The one instance the static lookup uses.
     */
    private static RB rb = new RB();

    public RB()
    {
        super("Resources"); //$NON-NLS-1$
    }

    /**
     * Return the resource String for the given key and locale (the default locale for null).
     *
     * @return String resource value, or null if not found
     */
    public static String getStringResource(String key, Locale locale)
    {
        return rb._getStringResource(key, locale);
    }
}
