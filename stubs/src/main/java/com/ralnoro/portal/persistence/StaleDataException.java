// Stand-in for the portal persistence layer's StaleDataException: an update based on out-of-date data.
package com.ralnoro.portal.persistence;

public class StaleDataException extends Exception {

	private static final long serialVersionUID = 1L;
}
