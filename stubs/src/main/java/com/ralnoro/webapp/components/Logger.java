// Stand-in for the platform's web application Logger: writes to java.util.logging, one logger per context.
package com.ralnoro.webapp.components;

import com.ralnoro.services.user.UserContextInterface;

import java.util.logging.Level;

/**
 * The context names the java.util.logging logger (callers pass their class name). The user
 * argument of the per-user methods does not change where or whether a message is written.
 */
public class Logger {

	public boolean isDebugEnabled(String context, UserContextInterface user) {
		return isDebugEnabled_UseGeneric(context);
	}

	public void debug(String message, String context, UserContextInterface user) {
		debug_UseGeneric(message, context);
	}

	public void debug(String message, String context, Throwable t, UserContextInterface user) {
		debug_UseGeneric(message, context, t);
	}

	public void warn(String message, String context, Throwable t, UserContextInterface user) {
		log(Level.WARNING, message, context, t);
	}

	public void error(String message, String context, UserContextInterface user) {
		error_UseGeneric(message, context);
	}

	public void error(String message, String context, Throwable t, UserContextInterface user) {
		error_UseGeneric(message, context, t);
	}

	public boolean isDebugEnabled_UseGeneric(String context) {
		return logger(context).isLoggable(Level.FINE);
	}

	public void debug_UseGeneric(String message, String context) {
		log(Level.FINE, message, context, null);
	}

	public void debug_UseGeneric(String message, String context, Throwable t) {
		log(Level.FINE, message, context, t);
	}

	public void info_UseGeneric(String message, String context) {
		log(Level.INFO, message, context, null);
	}

	public void error_UseGeneric(String message, String context) {
		log(Level.SEVERE, message, context, null);
	}

	public void error_UseGeneric(String message, String context, Throwable t) {
		log(Level.SEVERE, message, context, t);
	}

	private static void log(Level level, String message, String context, Throwable t) {
		logger(context).logp(level, context, null, message, t);
	}

	private static java.util.logging.Logger logger(String context) {
		return java.util.logging.Logger.getLogger(context == null ? Logger.class.getName() : context);
	}
}
