/*
 * Static access point for string resources, backed by a single RB instance created when the class
 * loads with base name "Resources". Each static method delegates to the matching RBBase method on
 * that instance.
 */
package com.ralnoro.portlet.remote.jsr168.res;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class returns string resources from the resource properties.
 * 
 *
 */
public final class RB extends RBBase {

	private static RB rb;

	static {
		rb = new RB();
	}

	public RB() {
		super("Resources");
	}

	/**
	 * The key is the plain concatenation of both parts, with no separator added: "portlet." and
	 * "title" give "portlet.title".
	 */
	public static String getStringResource(String classKey, String subKey) {
		return rb._getStringResource(classKey + subKey);
	}

	public static String getStringResource(String classKey, String subKey,
			Locale loc) {
		return rb._getStringResource(classKey + subKey, loc);
	}

	public static String getStringResource(String strResKey) {
		return rb._getStringResource(strResKey);
	}

	public static String getStringResource(String strResKey, Locale loc) {
		return rb._getStringResource(strResKey, loc);
	}

	public static ResourceBundle getResources() {
		return rb._getResources();
	}
}
