package com.ralnoro.portal.portletsJSR.services;

import java.io.Serializable;
import java.util.Locale;

/**
 * Load test of signing in: signs a user in once through the remote services, then builds that user's local
 * session a number of times at once.
 */
public interface DiagnosticsTestCreateLocalUserContextService extends Serializable {

	/** Runs the test and returns its report, one line per step. */
	String execute(String userName, String pwd, String authDomain, int numExecuteTimes, Locale locale);
}
