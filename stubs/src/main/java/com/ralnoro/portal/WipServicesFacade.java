// Stand-in for the portal's WipServicesFacade: gives each web application's base URLs from the settings file.
package com.ralnoro.portal;

/** Settings keys are "<application name>.baseExternalUrl" and "<application name>.baseInternalUrl". */
public final class WipServicesFacade {

	private WipServicesFacade() {
	}

	/** Returns the base URL that browsers use for the application, or null if none is set. */
	public static String getBaseExternalUrl(String applicationName) {
		return PortalContent.get().getProperty(applicationName + ".baseExternalUrl");
	}

	/** Returns the base URL that servers use for the application, or null if none is set. */
	public static String getBaseInternalUrl(String applicationName) {
		return PortalContent.get().getProperty(applicationName + ".baseInternalUrl");
	}
}
