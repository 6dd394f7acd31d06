package com.ralnoro.portlet.container.components.invocation;

import com.ralnoro.portlet.container.components.registration.Registration;

/**
 * A portlet invocation failed; carries the registration of the portlet, if known.
 */
public class InvocationException extends Exception {

	private static final long serialVersionUID = 1L;

	private Registration _registration;

	/**
	 * The registration may be null. The message is taken from the cause, as with
	 * Exception(Throwable).
	 */
	public InvocationException(Registration registration, Throwable cause) {
		super(cause);
		_registration = registration;
	}

	/** The portlet's registration, or null. */
	public Registration getRegistration() {
		return _registration;
	}
}
