/*
 * Static lookups of localized strings, all delegated to one shared RBBase instance built with the
 * name "Resources"; the two-key overloads join their keys into one.
 */
package com.ralnoro.portlet.container.components.environment.extensions.impl.res;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

public final class RB
    extends RBBase
{
	private static RB rb = new RB();

	public RB() 
	{
		super("Resources");
	}

	public static String getStringResource(String classKey,String subKey)
	{
		// Keys are joined with no separator, so "Menu" and ".title" look up "Menu.title".
		return rb._getStringResource(classKey+subKey);
	}

	public static String getStringResource(String classKey,String subKey,Locale locale)
	{
		return rb._getStringResource(classKey+subKey,locale);
	}

	public static String getStringResource(String key)
	{
		return rb._getStringResource(key);
	}

	public static String getStringResource(String key,Locale locale)
	{
		return rb._getStringResource(key,locale);
	}

	public static ResourceBundle getResources()
	{
		return rb._getResources();
	}

}
