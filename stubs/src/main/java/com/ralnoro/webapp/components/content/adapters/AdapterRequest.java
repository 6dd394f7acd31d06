// Stand-in for the platform's AdapterRequest: one request to the legacy portal.
package com.ralnoro.webapp.components.content.adapters;

public class AdapterRequest {

	private boolean getMethod = true;
	private String remoteSessionId;
	private String requestUrl;

	/** The user the request is made for; the request to the legacy portal does not carry it, so it is not kept. */
	public void setUserId(String userId) {
	}

	/** Sends the request as a GET (true) or a POST (false). */
	public void isGetMethod(boolean getMethod) {
		this.getMethod = getMethod;
	}

	boolean isGetMethod() {
		return getMethod;
	}

	/** The legacy portal's session id for the user, sent as its session cookie; may be null. */
	public void setRemoteSessionId(String remoteSessionId) {
		this.remoteSessionId = remoteSessionId;
	}

	String getRemoteSessionId() {
		return remoteSessionId;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public String getRequestURL() {
		return requestUrl;
	}
}
