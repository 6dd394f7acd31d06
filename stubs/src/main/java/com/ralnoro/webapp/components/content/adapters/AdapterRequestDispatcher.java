// Stand-in for the platform's AdapterRequestDispatcher: fetches an AdapterRequest's URL over HTTP.
package com.ralnoro.webapp.components.content.adapters;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

public class AdapterRequestDispatcher {

	private final HttpClient client = new HttpClient(new MultiThreadedHttpConnectionManager());

	/**
	 * Sends the request (GET or POST, with the remote session id as the JSESSIONID cookie) and
	 * returns the status and body. Each request has its own cookie state, so users never share
	 * cookies. A failure to reach the server is thrown as UncheckedIOException.
	 */
	public AdapterResponse dispatch(AdapterRequest request) {
		HttpMethod method = request.isGetMethod() ? new GetMethod(request.getRequestURL())
				: new PostMethod(request.getRequestURL());
		if (request.getRemoteSessionId() != null) {
			method.setRequestHeader("Cookie", "JSESSIONID=" + request.getRemoteSessionId());
		}
		try {
			int status = client.executeMethod(null, method, new HttpState());
			return new AdapterResponse(status, method.getResponseBodyAsString());
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot reach " + request.getRequestURL(), e);
		} finally {
			method.releaseConnection();
		}
	}
}
