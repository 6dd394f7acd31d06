// Stand-in for the platform's configuration service: the site configuration given in the settings file.
package com.ralnoro.svcs.config.client;

import com.ralnoro.portal.PortalContent;

import java.util.Properties;

/** Settings keys config.&lt;property&gt;, e.g. config.Metadata.Host. */
public class LocalConfigurationService implements ConfigurationServiceInterface {

	private final SiteConfiguration _siteConfiguration;

	public LocalConfigurationService() {
		Properties settings = PortalContent.get();
		Properties site = new Properties();
		for (String key : settings.stringPropertyNames()) {
			if (key.startsWith("config.")) {
				site.setProperty(key.substring("config.".length()), settings.getProperty(key));
			}
		}
		_siteConfiguration = new SiteConfiguration(site);
	}

	public SiteConfiguration getSiteConfiguration() {
		return _siteConfiguration;
	}
}
