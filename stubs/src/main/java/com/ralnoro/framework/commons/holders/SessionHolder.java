// Stand-in for the platform's SessionHolder: holds the login session id for the current thread.
package com.ralnoro.framework.commons.holders;

public final class SessionHolder {

	private static final ThreadLocal<String> SESSION_ID = new ThreadLocal<String>();

	private SessionHolder() {
	}

	public static void set(String sessionId) {
		SESSION_ID.set(sessionId);
	}

	public static void clear() {
		SESSION_ID.remove();
	}
}
