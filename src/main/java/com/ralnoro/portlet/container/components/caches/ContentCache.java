package com.ralnoro.portlet.container.components.caches;

import com.ralnoro.services.user.UserContextInterface;

import java.io.Serializable;

/**
 * Cache of portlet output and other values, one cache per guid, entries keyed by window, session
 * and key.
 */
public interface ContentCache extends Serializable {

	/**
	 * Replaces any value under the same guid, window, session and key; the interval counts from
	 * the call.
	 */
	void store(UserContextInterface user, String guid, String windowId, String sessionId, String key,
			Serializable result, int expirationIntervalSeconds);

	/** The stored value, or null when absent or expired. */
	Serializable fetch(UserContextInterface user, String guid, String windowId, String sessionId, String key);

	void clear(UserContextInterface user, String guid, String windowId, String sessionId, String key);
}
