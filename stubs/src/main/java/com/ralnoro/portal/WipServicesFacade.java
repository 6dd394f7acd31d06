// Stand-in for the portal's WipServicesFacade: gives each web application's base URLs from the settings file.
package com.ralnoro.portal;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class WipServicesFacade {

	private static final String SETTINGS = "/portal-content.properties";

	/** Keys are "<application name>.baseExternalUrl" and "<application name>.baseInternalUrl". */
	private static final Properties SETTINGS_VALUES = load();

	private WipServicesFacade() {
	}

	/** Returns the base URL that browsers use for the application, or null if none is set. */
	public static String getBaseExternalUrl(String applicationName) {
		return SETTINGS_VALUES.getProperty(applicationName + ".baseExternalUrl");
	}

	/** Returns the base URL that servers use for the application, or null if none is set. */
	public static String getBaseInternalUrl(String applicationName) {
		return SETTINGS_VALUES.getProperty(applicationName + ".baseInternalUrl");
	}

	private static Properties load() {
		Properties settings = new Properties();
		try (InputStream in = WipServicesFacade.class.getResourceAsStream(SETTINGS)) {
			if (in != null) {
				settings.load(in);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + SETTINGS, e);
		}
		return settings;
	}
}
