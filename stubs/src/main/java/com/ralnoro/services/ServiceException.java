// Stand-in for the platform services' ServiceException: a platform service call failed.
package com.ralnoro.services;

public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;
}
