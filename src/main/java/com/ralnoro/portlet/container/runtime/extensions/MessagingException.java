package com.ralnoro.portlet.container.runtime.extensions;

/**
 * Checked exception thrown by MessageBus when a message cannot be handed to the event broker.
 */
public class MessagingException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the underlying failure as the cause and adds no message of its own.
	 */
	public MessagingException(Throwable cause) {
		super(cause);
	}

}
