// Stand-in for the portal persistence layer's PersistenceException: a failed store operation.
package com.ralnoro.portal.persistence;

public class PersistenceException extends Exception {

	private static final long serialVersionUID = 1L;

	public PersistenceException(String message) {
		super(message);
	}

	public PersistenceException(Throwable cause) {
		super(cause);
	}
}
