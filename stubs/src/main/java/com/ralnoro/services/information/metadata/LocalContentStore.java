// Stand-in for the metadata server's store of public objects: those of portal-content.properties and those users create, in memory.
package com.ralnoro.services.information.metadata;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * Settings keys: repository.objects (paths, comma-separated) and, for web content,
 * content.&lt;n&gt;.path, content.&lt;n&gt;.description and content.&lt;n&gt;.url.
 */
public final class LocalContentStore {

	/** The objects by path. */
	private static final Map<String, PublicObjectInterface> OBJECTS = load();

	private LocalContentStore() {
	}

	/** The object at the path, or null. */
	public static PublicObjectInterface get(String path) {
		return OBJECTS.get(path);
	}

	/** Stores the object under its path, in place of any object there. */
	public static void add(PublicObjectInterface object) {
		OBJECTS.put(object.getPath(), object);
	}

	private static Map<String, PublicObjectInterface> load() {
		Properties settings;
		try {
			settings = PropertiesLoaderUtils.loadAllProperties("portal-content.properties");
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read portal-content.properties", e);
		}
		Map<String, PublicObjectInterface> objects = new ConcurrentHashMap<String, PublicObjectInterface>();
		for (String path : settings.getProperty("repository.objects", "").split(",")) {
			path = path.trim();
			if (path.length() > 0) {
				objects.put(path, new LocalMetadata(path, null, null));
			}
		}
		for (int n = 1; settings.getProperty("content." + n + ".path") != null; n++) {
			String path = settings.getProperty("content." + n + ".path");
			objects.put(path, new LocalMetadata(path, settings.getProperty("content." + n + ".description"),
					settings.getProperty("content." + n + ".url")));
		}
		return objects;
	}
}
