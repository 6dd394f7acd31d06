// Stand-in for the user service's UserInitializationException: a user context could not be set up.
package com.ralnoro.services.user;

public class UserInitializationException extends Exception {

	private static final long serialVersionUID = 1L;
}
