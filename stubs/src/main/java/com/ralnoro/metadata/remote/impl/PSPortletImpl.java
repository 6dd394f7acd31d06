// Stand-in for the metadata server's portlet object: a named portlet in an in-memory repository keyed by entity key.
package com.ralnoro.metadata.remote.impl;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.portal.PortalContent;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class PSPortletImpl {

	/**
	 * The repository: portlet name by entity key, seeded from the portal content file, where each
	 * "instance.<n>.entitykey" names a portlet whose name is "instance.<n>.title".
	 */
	private static final Map<String, String> NAMES = load();

	private final String entityKey;
	private String name;

	/**
	 * Loads the portlet stored under the entity key.
	 */
	public PSPortletImpl(String entityKey) throws MdException {
		if (entityKey == null || !NAMES.containsKey(entityKey)) {
			throw new MdException("No portlet with entity key " + entityKey + " in the metadata repository.");
		}
		this.entityKey = entityKey;
		refresh();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Writes this object's attributes back to the repository. */
	public void updateMetadataAll() {
		NAMES.put(entityKey, name);
	}

	/** Reads this object's attributes again from the repository. */
	public void refresh() {
		name = NAMES.get(entityKey);
	}

	private static Map<String, String> load() {
		Properties content = PortalContent.get();
		Map<String, String> names = new ConcurrentHashMap<String, String>();
		for (String key : content.stringPropertyNames()) {
			if (key.startsWith("instance.") && key.endsWith(".entitykey")) {
				String title = content.getProperty(key.substring(0, key.length() - "entitykey".length()) + "title", "");
				names.put(content.getProperty(key), title);
			}
		}
		return names;
	}
}
