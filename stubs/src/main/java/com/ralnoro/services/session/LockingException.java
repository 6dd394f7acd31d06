// Stand-in for the session service's LockingException: the session context is locked by another call.
package com.ralnoro.services.session;

public class LockingException extends Exception {

	private static final long serialVersionUID = 1L;
}
