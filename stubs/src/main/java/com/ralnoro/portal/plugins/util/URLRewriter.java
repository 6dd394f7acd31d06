// Stand-in for the portal's URLRewriter: reads an HTML page and puts a prefix before its relative src and href values.
package com.ralnoro.portal.plugins.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class URLRewriter {

	/** A src or href attribute with a quoted value. */
	private static final Pattern URL_ATTRIBUTE = Pattern.compile("((?:src|href)\\s*=\\s*)([\"'])(.*?)\\2", Pattern.CASE_INSENSITIVE);

	private URLRewriter() {
	}

	/**
	 * Returns the UTF-8 page with prefix put before, and suffix after, each relative URL (one with no
	 * scheme that starts with neither "/" nor "#").
	 */
	public static String rewriteUrl(InputStream html, String prefix, String suffix) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int count = html.read(buffer); count != -1; count = html.read(buffer)) {
			bytes.write(buffer, 0, count);
		}
		html.close();
		Matcher matcher = URL_ATTRIBUTE.matcher(bytes.toString("UTF-8"));
		StringBuffer page = new StringBuffer();
		while (matcher.find()) {
			String url = matcher.group(3);
			if (!url.startsWith("/") && !url.startsWith("#") && !url.matches("[A-Za-z][A-Za-z0-9+.-]*:.*")) {
				url = prefix + url + suffix;
			}
			matcher.appendReplacement(page, Matcher.quoteReplacement(matcher.group(1) + matcher.group(2) + url + matcher.group(2)));
		}
		matcher.appendTail(page);
		return page.toString();
	}
}
