// Stand-in for the metadata server's MdException: a failed metadata look-up or update.
package com.ralnoro.metadata.remote;

public class MdException extends Exception {

	private static final long serialVersionUID = 1L;

	public MdException(String message) {
		super(message);
	}
}
