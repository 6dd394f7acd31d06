/*
 * Carries what one portlet invocation produced: the raw output bytes plus the window id, title,
 * window state, portlet mode and registration, each filled in through its own setter. Only the
 * title and the output can be read back, and the output stays as bytes until getResultsAsString
 * turns it into text in the charset the caller asks for.
 */
package com.ralnoro.portlet.container.components.invocation;

import com.ralnoro.portlet.container.components.registration.Registration;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;

/**
 * The output of one portlet invocation with the window's title, state and mode.
 */
public class InvocationResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private Registration _registration;
	private Long _windowId;
	private String _title;
	private WindowState _windowState;
	private PortletMode _portletMode;
	/**
	 * Kept as bytes so the charset is only chosen when the output is read; null while no output
	 * has been set.
	 */
	private byte[] _results;

	public InvocationResult() {
	}

	public void setRegistration(Registration registration) {
		_registration = registration;
	}

	public void setWindowId(Long windowId) {
		_windowId = windowId;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public String getTitle() {
		return _title;
	}

	public void setWindowState(WindowState windowState) {
		_windowState = windowState;
	}

	public void setPortletMode(PortletMode portletMode) {
		_portletMode = portletMode;
	}

	public void setResults(byte[] results) {
		_results = results;
	}

	/**
	 * The output as text in the given charset, UTF-8 when it is null; "" when there is no output.
	 */
	public String getResultsAsString(String charset) throws UnsupportedEncodingException {
		if (_results == null) {
			return "";
		}
		// A charset name the platform does not know makes the String constructor throw
		// UnsupportedEncodingException, which is passed on to the caller.
		return new String(_results, charset == null ? "UTF-8" : charset);
	}

	@Override
	public String toString() {
		return "InvocationResult(window " + _windowId + ", " + _portletMode + ", " + _windowState
			+ ", title " + _title + ", registration " + _registration + ")";
	}
}
