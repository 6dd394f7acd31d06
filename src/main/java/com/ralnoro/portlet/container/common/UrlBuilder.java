package com.ralnoro.portlet.container.common;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.ServletRequest;

/**
 * Builds portlet URLs. A URL is the portal's URL prefix (request attribute sas.p.urlprefix)
 * followed by sas.psc.action, sas.psc.windowid (request attribute of that name), then sas.psc.ws
 * and sas.psc.pm when given, then the parameters, for example
 * <code>http://localhost:8080/Portal/page?sas.psc.action=action&amp;sas.psc.windowid=42&amp;sas.psc.pm=edit&amp;javax.portlet.p.42.city=New+York</code>.
 * Characters that may not stand in a query are percent-encoded; '%' and '+' are left alone, so a
 * value that is already URL-encoded is written unchanged.
 */
public final class UrlBuilder {

	private UrlBuilder() {
	}

	public static String buildUrl(ServletRequest request, String requestType, WindowState windowState,
			PortletMode portletMode, Map<String, List<String>> params) {
		StringBuilder url = new StringBuilder();
		String prefix = (String) request.getAttribute("sas.p.urlprefix");
		url.append(prefix);
		// A prefix without '?' gets one, and a prefix ending in '?' or '&' gets nothing. Otherwise
		// '&' joins the new parameters.
		if (url.indexOf("?") < 0) {
			url.append('?');
		} else if (url.charAt(url.length() - 1) != '?' && url.charAt(url.length() - 1) != '&') {
			url.append('&');
		}
		url.append("sas.psc.action=").append(escape(requestType));
		// The request must carry sas.psc.windowid, because escape throws a NullPointerException on
		// a null value.
		url.append("&sas.psc.windowid=").append(escape((String) request.getAttribute("sas.psc.windowid")));
		if (windowState != null) {
			url.append("&sas.psc.ws=").append(escape(windowState.toString()));
		}
		if (portletMode != null) {
			url.append("&sas.psc.pm=").append(escape(portletMode.toString()));
		}
		if (params != null) {
			for (Map.Entry<String, List<String>> entry : params.entrySet()) {
				// Each value becomes its own name=value pair in list order; an empty list adds
				// nothing.
				for (String value : entry.getValue()) {
					url.append('&').append(escape(entry.getKey())).append('=').append(escape(value));
				}
			}
		}
		return url.toString();
	}

	private static String escape(String text) {
		StringBuilder out = new StringBuilder();
		// Encoding is per UTF-8 byte, so 'é' becomes %C3%A9 and a space becomes %20.
		for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (b & 0xff);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-._~*%+".indexOf(c) >= 0) {
				out.append(c);
			} else {
				out.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
					.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
			}
		}
		return out.toString();
	}
}
