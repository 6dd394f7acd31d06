package com.ralnoro.portlet.container.runtime.extensions;

/**
 * Checked exception thrown when a portlet application's portlet.xml cannot be registered with,
 * or unregistered from, the container.
 */
public class RegistrationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * For failures found directly, with no underlying exception to carry.
	 */
	public RegistrationException(String message) {
		super(message);
	}

	public RegistrationException(Throwable cause) {
		super(cause);
	}

}
