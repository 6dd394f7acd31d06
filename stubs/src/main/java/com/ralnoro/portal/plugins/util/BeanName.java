// Stand-in for the portal's BeanName: the names of the Spring beans the portlets look up.
package com.ralnoro.portal.plugins.util;

public enum BeanName {

	BASEURL_LOCATOR("baseUrlLocator");

	private final String _name;

	BeanName(String name) {
		_name = name;
	}

	/** The bean's name in the root Spring context. */
	public String getName() {
		return _name;
	}
}
