// Stand-in for the platform's AdapterResponse: the legacy portal's answer to an AdapterRequest.
package com.ralnoro.webapp.components.content.adapters;

import org.apache.commons.httpclient.HttpStatus;

public class AdapterResponse {

	private final int httpStatus;
	private String body;

	AdapterResponse(int httpStatus, String body) {
		this.httpStatus = httpStatus;
		this.body = body;
	}

	/** True for HTTP 200. */
	public boolean statusOK() {
		return httpStatus == HttpStatus.SC_OK;
	}

	public int getHttpStatus() {
		return httpStatus;
	}

	public String getResponseAsString() {
		return body;
	}

	/** Lets go of the body. */
	public void destroy() {
		body = null;
	}
}
