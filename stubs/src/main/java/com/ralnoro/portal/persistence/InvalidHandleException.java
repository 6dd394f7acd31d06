// Stand-in for the portal persistence layer's InvalidHandleException: the session handle is unknown or ended.
package com.ralnoro.portal.persistence;

public class InvalidHandleException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidHandleException(String message) {
		super(message);
	}
}
