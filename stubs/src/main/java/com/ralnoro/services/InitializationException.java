// Stand-in for the platform services' InitializationException: a platform service could not start.
package com.ralnoro.services;

public class InitializationException extends Exception {

	private static final long serialVersionUID = 1L;
}
