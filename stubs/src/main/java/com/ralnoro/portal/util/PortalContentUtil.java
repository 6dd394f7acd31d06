// Stand-in for the portal's PortalContentUtil: checks the web address and keywords of new content.
package com.ralnoro.portal.util;

import java.net.MalformedURLException;
import java.net.URL;

public final class PortalContentUtil {

	private PortalContentUtil() {
	}

	/** A valid URL is an absolute http or https address. */
	public static boolean checkIfValidURL(String url) {
		try {
			String protocol = new URL(url).getProtocol();
			return protocol.equals("http") || protocol.equals("https");
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/** Keywords are optional; their double quotes must pair up (see ParseQuery). */
	public static boolean checkIfValidKeywords(String keywords) {
		return keywords == null || keywords.chars().filter(c -> c == '"').count() % 2 == 0;
	}
}
