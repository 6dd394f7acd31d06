package com.ralnoro.portlet.container.common;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.portlet.WindowState;

/**
 * Reads the container parameters of a portlet URL (see UrlBuilder) from a query string: the first
 * sas.psc.action, sas.psc.windowid and sas.psc.ws; every other parameter, except the other
 * sas.psc.* ones, is a render parameter.
 */
public class UrlParser {

	private static final String CONTROL_PREFIX = "sas.psc.";

	private String _action;
	private String _windowId;
	private String _windowState;
	private Map<String, String[]> _renderParams = new HashMap<String, String[]>();

	public UrlParser(String queryString) {
		// A null query leaves every value null and the render parameters empty.
		if (queryString == null) {
			return;
		}
		for (Map.Entry<String, List<String>> entry : parseQuery(queryString).entrySet()) {
			String name = entry.getKey();
			if (name.equals("sas.psc.action")) {
				// Only the first value is used; parseQuery keeps values in query order.
				_action = entry.getValue().get(0);
			} else if (name.equals("sas.psc.windowid")) {
				_windowId = entry.getValue().get(0);
			} else if (name.equals("sas.psc.ws")) {
				_windowState = entry.getValue().get(0);
			} else if (!name.startsWith(CONTROL_PREFIX)) {
				_renderParams.put(name, entry.getValue().toArray(new String[entry.getValue().size()]));
			}
		}
	}

	/** The parameters of a query string, URL-decoded, name to values in their order. */
	static HashMap<String, List<String>> parseQuery(String query) {
		HashMap<String, List<String>> params = new HashMap<String, List<String>>();
		for (String pair : query.split("&")) {
			// Empty pieces, as from "a=1&&b=2" or a trailing '&', are skipped.
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			List<String> values = params.get(name);
			if (values == null) {
				values = new ArrayList<String>();
				params.put(name, values);
			}
			// A piece without '=' gives an empty value; for example "a=1&a=2&b" yields a=[1, 2]
			// and b=[""].
			values.add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return params;
	}

	/** Value of sas.psc.windowid, or null. */
	public String getWindowId() {
		return _windowId;
	}

	/** Value of sas.psc.windowid as a number; null if it is missing or not a number. */
	public Long getWindowIdAsLong() {
		if (_windowId == null) {
			return null;
		}
		try {
			return Long.valueOf(_windowId);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Value of sas.psc.action, or null. */
	public String getAction() {
		return _action;
	}

	/** The render parameters, name to values. */
	public Map<String, String[]> getRenderParams() {
		// The internal map is returned, so changes made by callers show here.
		return _renderParams;
	}

	/** True if the URL's sas.psc.ws names the given window state. */
	public static boolean doesWindowStateMatch(UrlParser parser, WindowState state) {
		return parser._windowState != null && state.toString().equalsIgnoreCase(parser._windowState);
	}

	@Override
	public String toString() {
		return "UrlParser(action=" + _action + ", windowId=" + _windowId + ", windowState=" + _windowState
			+ ", renderParams=" + _renderParams.keySet() + ")";
	}

	private static String decode(String text) {
		// A '+' decodes to a space, and a malformed % sequence throws IllegalArgumentException.
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}
}
