// Stand-in for the platform's ApplicationConfiguration: named maps of settings, read from portal-content.properties.
package com.ralnoro.webapp.components.configuration;

import com.ralnoro.portal.PortalContent;

/**
 * The entry "key" of map "map" is the line "map.key" in the settings file.
 */
public class ApplicationConfiguration {

	/** Returns the entry as text, or null if there is none. */
	public Object getValueFromMap(String map, String key) {
		return PortalContent.get().getProperty(map + "." + key);
	}

	/** Returns the entry converted to the type, or null if there is none. */
	public Object getValueFromMap(String map, String key, TypeConversion type) {
		String value = PortalContent.get().getProperty(map + "." + key);
		return value == null ? null : type.convert(value);
	}
}
