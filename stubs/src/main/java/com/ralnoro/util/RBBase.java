// Stand-in for the platform's RBBase: reads strings from the bundle <subclass package>.<base name>.
package com.ralnoro.util;

import java.util.Locale;
import java.util.ResourceBundle;

public abstract class RBBase {

	private final String bundleName;

	/** The bundle is looked up in the subclass's package, e.g. ...res.Resources for "Resources". */
	protected RBBase(String baseName) {
		bundleName = getClass().getPackage().getName() + "." + baseName;
	}

	/** Returns the string for the key in the default locale, or null if the bundle has no such key. */
	protected String _getStringResource(String key) {
		return _getStringResource(key, Locale.getDefault());
	}

	/** Returns the string for the key in the locale (the default locale for null), or null if there is none. */
	protected String _getStringResource(String key, Locale locale) {
		ResourceBundle bundle = bundle(locale == null ? Locale.getDefault() : locale);
		return bundle.containsKey(key) ? bundle.getString(key) : null;
	}

	protected ResourceBundle _getResources() {
		return bundle(Locale.getDefault());
	}

	private ResourceBundle bundle(Locale locale) {
		return ResourceBundle.getBundle(bundleName, locale, getClass().getClassLoader());
	}
}
