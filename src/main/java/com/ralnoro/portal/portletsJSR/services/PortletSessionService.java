package com.ralnoro.portal.portletsJSR.services;

import java.io.Serializable;
import java.util.Map;

/**
 * Remote service that keeps string values for a Flex client in its session, in one map per
 * persistence namespace.
 */
public interface PortletSessionService extends Serializable {

	/**
	 * Each namespace has its own map, so the same key in two namespaces holds two values.
	 */
	void putAttribute(String persistenceNamespace, String key, String value);

	String getAttribute(String persistenceNamespace, String key);

	void removeAttribute(String persistenceNamespace, String key);

	/** Drops the namespace's whole map. */
	void clearAttributeMap(String persistenceNamespace);

	/** The namespace's map, or null if there is none. */
	Map<String,String> getAttributeMap(String persistenceNamespace);
}
