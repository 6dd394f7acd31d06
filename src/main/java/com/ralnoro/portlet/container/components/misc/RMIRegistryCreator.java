package com.ralnoro.portlet.container.components.misc;

/**
 * Finds or creates an RMI registry on a port.
 */
public interface RMIRegistryCreator {

	/**
	 * The port passed to the constructor, whether the registry there was found or created.
	 */
	int getPort();

	/** Unbinds every name bound in the registry. */
	void destroy();
}
