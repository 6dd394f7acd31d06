// Stand-in support: the portal content file portal-content.properties, read once for every stand-in.
package com.ralnoro.portal;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The settings of stubs/src/main/resources/portal-content.properties, as one shared Properties object that callers
 * only read.
 */
public final class PortalContent {

	private static final String CONTENT = "/portal-content.properties";

	/** Set on the first successful read. */
	private static volatile Properties settings;

	private PortalContent() {
	}

	/** The settings, read on the first call; IllegalStateException if the file is missing or cannot be read. */
	public static Properties get() {
		Properties result = settings;
		if (result == null) {
			synchronized (PortalContent.class) {
				result = settings;
				if (result == null) {
					result = load();
					settings = result;
				}
			}
		}
		return result;
	}

	/** The key's comma-separated values, each trimmed, empty ones left out; none for a missing or blank key. */
	public static List<String> list(String key) {
		List<String> values = new ArrayList<String>();
		String value = get().getProperty(key);
		if (value != null) {
			for (String item : value.split(",")) {
				if (item.trim().length() > 0) {
					values.add(item.trim());
				}
			}
		}
		return values;
	}

	private static Properties load() {
		Properties content = new Properties();
		try (InputStream in = PortalContent.class.getResourceAsStream(CONTENT)) {
			if (in == null) {
				throw new IllegalStateException(CONTENT + " not found");
			}
			content.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + CONTENT, e);
		}
		return content;
	}
}
