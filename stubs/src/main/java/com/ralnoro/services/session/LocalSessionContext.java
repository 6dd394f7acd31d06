// Stand-in for the session service's session context: the platform session of one signed-in user, kept in memory.
package com.ralnoro.services.session;

import com.ralnoro.services.user.UserContextInterface;

public class LocalSessionContext implements SessionContextInterface {

	private final UserContextInterface _userContext;

	private volatile boolean _destroyed;

	public LocalSessionContext(UserContextInterface userContext) {
		_userContext = userContext;
	}

	public boolean isDestroyPending() {
		return _destroyed;
	}

	public void destroy() {
		_destroyed = true;
	}

	public UserContextInterface getUserContext() {
		return _userContext;
	}

	/** This session holds no attributes. */
	public Object getAttribute(String name) {
		return null;
	}
}
