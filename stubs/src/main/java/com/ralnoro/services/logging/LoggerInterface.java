// Stand-in for the logging service's LoggerInterface: a user's logger, written to with the name of the calling class.
package com.ralnoro.services.logging;

public interface LoggerInterface {

	void debug(String message, String context);

	void warn(String message, String context);
}
