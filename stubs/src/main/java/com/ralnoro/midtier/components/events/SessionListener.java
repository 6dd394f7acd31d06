// Stand-in for the mid-tier's SessionListener: told when a user session starts and ends.
package com.ralnoro.midtier.components.events;

public interface SessionListener {

	void sessionCreated(String sessionId);

	void sessionDestroyed(String sessionId);
}
