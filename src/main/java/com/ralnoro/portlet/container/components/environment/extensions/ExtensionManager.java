package com.ralnoro.portlet.container.components.environment.extensions;

import com.ralnoro.portlet.container.runtime.extensions.Extension;

import java.util.List;

/**
 * Creates and hands out the container's portlet extensions by name.
 */
public interface ExtensionManager {

	/**
	 * The registered extension names; getExtension returns null for any name not in this list.
	 */
	List<String> getExtensionNames();

	/** The extension of that name, or null when unknown or unavailable. */
	Extension getExtension(String name);
}
