// Stand-in for the portlet toolkit's BaseUrlLocator: gives the base URL of the web application serving a directive, from the settings file.
package com.ralnoro.portal.portlet.toolkit.services;

import java.io.IOException;
import java.util.Properties;

import org.springframework.core.io.support.PropertiesLoaderUtils;

public class BaseUrlLocator {

	/** Keys are "directive.<directive name>". */
	private final Properties _settings;

	public BaseUrlLocator() throws IOException {
		_settings = PropertiesLoaderUtils.loadAllProperties("portal-content.properties");
	}

	/** Returns the base URL set for the directive, or null if none is set. */
	public String getBaseUrlFromDirective(String directive) {
		return _settings.getProperty("directive." + directive);
	}
}
