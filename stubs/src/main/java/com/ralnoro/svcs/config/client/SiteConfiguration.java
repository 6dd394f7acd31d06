// Stand-in for the configuration service's SiteConfiguration: the site's named configuration properties.
package com.ralnoro.svcs.config.client;

import java.util.Properties;

public class SiteConfiguration {

	private final Properties _properties;

	public SiteConfiguration(Properties properties) {
		_properties = properties;
	}

	/** The property's value, or null if the site does not set it. */
	public String getConfigurationProperty(String name) {
		return _properties.getProperty(name);
	}
}
