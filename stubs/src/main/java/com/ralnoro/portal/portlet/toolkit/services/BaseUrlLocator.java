// Stand-in for the portlet toolkit's BaseUrlLocator: gives the base URL of the web application serving a directive, from the settings file.
package com.ralnoro.portal.portlet.toolkit.services;

import com.ralnoro.portal.PortalContent;

public class BaseUrlLocator {

	/** Returns the base URL set for the directive (settings key "directive.<directive name>"), or null if none is set. */
	public String getBaseUrlFromDirective(String directive) {
		return PortalContent.get().getProperty("directive." + directive);
	}
}
