// Stand-in for the logging service's user logger: writes to the java.util.logging logger named by the context.
package com.ralnoro.services.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LocalLogger implements LoggerInterface {

	public void debug(String message, String context) {
		Logger.getLogger(context).log(Level.FINE, message);
	}

	public void warn(String message, String context) {
		Logger.getLogger(context).log(Level.WARNING, message);
	}
}
