// Stand-in for the configuration service's ConfigurationServiceInterface: the site's configuration.
package com.ralnoro.svcs.config.client;

public interface ConfigurationServiceInterface {

	SiteConfiguration getSiteConfiguration();
}
