/*
 * Static lookups of localized strings all go through one shared instance, whose base class is
 * given the bundle name "Resources"; two-part keys are joined before lookup.
 */
package com.ralnoro.portlet.container.components.invocation.impl.res;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

public final class RB
    extends RBBase
{
	/**
	 * Created when the class loads; every static method uses this instance, even though the
	 * constructor is public.
	 */
	private static RB rb = new RB();
	
	public RB()
	{
		super("Resources");
	}
	
	public static String getStringResource(String classKey, String subKey)
	{
		// Keys are joined with no separator, so "Foo." plus "bar" looks up "Foo.bar".
		return rb._getStringResource(classKey + subKey);
	}
	
	public static String getStringResource(String classKey, String subKey, Locale locale)
	{
		return rb._getStringResource(classKey + subKey, locale);
	}
	
	public static String getStringResource(String key)
	{
		return rb._getStringResource(key);
	}
	
	public static String getStringResource(String key, Locale locale)
	{
		return rb._getStringResource(key, locale);
	}
	
	public static ResourceBundle getResources()
	{
		return rb._getResources();
	}
}
