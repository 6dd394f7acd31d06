package com.ralnoro.portlet.container.client.res;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/***
 * RB
 *
 * Static helper class to retrieve static String resources (from properties
 * file) for application.
 */
public final class RB extends RBBase
{
    /**
     * A single shared instance backs all the static accessors, so the "Resources" bundle is set up
     * only once, when the class loads.
     */
    private static RB rb = new RB();

    /**
     * 0-Arg Constructor
     */
    public RB()
    {
        super("Resources"); //$NON-NLS-1$
    }

    /**
     * Return the cached resource String content for the given classKey
     * and subKey.
     *
     * @param classKey a classKey (e.g. COM.oracle.package.MyClass)
     * @param subKey a "." followed by any custom qualifier (e.g. ".Error")
     *
     * @return String cached resource value, or null if not found,
     */
    public static String getStringResource(String classKey, String subKey)
    {
        // The two parts are joined with no separator, so the subKey must include its leading ".";
        // for example, "a.B" plus ".Error" gives "a.B.Error".
        return rb._getStringResource(classKey + subKey);
    }

    /**
     * Return the cached resource String content for the given classKey
     * and subKey and locale.
     *
     * @param classKey a classKey (e.g. COM.oracle.package.MyClass)
     * @param subKey a "." followed by any custom qualifier (e.g. ".Error")
     * @param locale provide an alternate locale
     *
     * @return String cached resource value, or null if not found,
     */
    public static String getStringResource(String classKey, String subKey, Locale locale)
    {
        return rb._getStringResource(classKey + subKey, locale);
    }

    /**
     * Return the cached resource String content for the given key.
     *
     * This can be used without a package prefix for resources that are
     * shared between a larger number of classes.  Otherwise, the recommended
     * approach is to segregate resource items by organizing them
     * by package/class name.
     *
     * @param key resource key
     *
     * @return String cached resource value, or null if not found
     */
    public static String getStringResource(String key)
    {
        // Suited to keys shared across many classes; class-specific keys should still carry the
        // class prefix.
        return rb._getStringResource(key);
    }

    /**
     * Return the cached resource String content for the given key.
     *
     * @param key resource key
     * @param locale the Locale to use
     *
     * @return String cached resource value
     */
    public static String getStringResource(String key, Locale locale)
    {
        return rb._getStringResource(key, locale);
    }

    /**
     * Return the ResourceBundle object for inspection.
     *
     * @return ResourceBundle object, or null if not found
     */
    public static ResourceBundle getResources()
    {
        // Returns the shared bundle itself, so callers see the same instance every other accessor
        // reads from.
        return rb._getResources();
    }
}
