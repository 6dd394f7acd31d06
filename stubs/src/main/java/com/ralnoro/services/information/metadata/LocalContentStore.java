// Stand-in for the metadata server's store of public objects: those of portal-content.properties and those users create, in memory.
package com.ralnoro.services.information.metadata;

import com.ralnoro.portal.PortalContent;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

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
		Properties settings = PortalContent.get();
		Map<String, PublicObjectInterface> objects = new ConcurrentHashMap<String, PublicObjectInterface>();
		for (String path : PortalContent.list("repository.objects")) {
			objects.put(path, new LocalMetadata(path, null, null));
		}
		for (int n = 1; settings.getProperty("content." + n + ".path") != null; n++) {
			String path = settings.getProperty("content." + n + ".path");
			objects.put(path, new LocalMetadata(path, settings.getProperty("content." + n + ".description"),
					settings.getProperty("content." + n + ".url")));
		}
		return objects;
	}
}
