// Stand-in for the platform's MethodTimer: measures the time a named call takes.
package com.ralnoro.common.util;

import com.ralnoro.services.user.UserContextInterface;

import javax.servlet.http.HttpServletRequest;

public class MethodTimer {

	private final long start = System.currentTimeMillis();

	public MethodTimer(String name, UserContextInterface userContext) {
	}

	public static MethodTimer startTimer(String name, HttpServletRequest request) {
		return new MethodTimer(name, null);
	}

	public static MethodTimer startTimer(String name, UserContextInterface userContext) {
		return new MethodTimer(name, userContext);
	}

	/** Returns the milliseconds since the timer started. */
	public long stopTimer() {
		return System.currentTimeMillis() - start;
	}
}
