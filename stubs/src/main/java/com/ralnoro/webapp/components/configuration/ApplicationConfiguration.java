// Stand-in for the platform's ApplicationConfiguration: named maps of settings, read from portal-content.properties.
package com.ralnoro.webapp.components.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The entry "key" of map "map" is the line "map.key" in the settings file.
 */
public class ApplicationConfiguration {

	private static final String SETTINGS = "/portal-content.properties";

	private final Properties settings = new Properties();

	public ApplicationConfiguration() {
		try (InputStream in = ApplicationConfiguration.class.getResourceAsStream(SETTINGS)) {
			if (in == null) {
				throw new IllegalStateException(SETTINGS + " not found");
			}
			settings.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + SETTINGS, e);
		}
	}

	/** Returns the entry as text, or null if there is none. */
	public Object getValueFromMap(String map, String key) {
		return settings.getProperty(map + "." + key);
	}

	/** Returns the entry converted to the type, or null if there is none. */
	public Object getValueFromMap(String map, String key, TypeConversion type) {
		String value = settings.getProperty(map + "." + key);
		return value == null ? null : type.convert(value);
	}
}
