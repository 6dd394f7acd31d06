// Stand-in for the platform's BackToUrlEncoder: carries back URLs in a query string as repeated sas.backToUrl parameters.
package com.ralnoro.framework.webapp.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class BackToUrlEncoder {

	/** Query parameter that holds one URL-encoded (UTF-8) back URL; it may be repeated. */
	public static final String BACK_TO_URL_PARAM = "sas.backToUrl";

	private static final String CHARSET = "UTF-8";

	/**
	 * Returns the back URLs found in a query string, in order; the list is empty when there are none.
	 */
	public List<String> decodeBackToUrls(String queryString) {
		List<String> backUrls = new ArrayList<String>();
		if (queryString == null) {
			return backUrls;
		}
		try {
			for (String param : queryString.split("&")) {
				int eq = param.indexOf('=');
				if (eq > 0 && BACK_TO_URL_PARAM.equals(param.substring(0, eq))) {
					backUrls.add(URLDecoder.decode(param.substring(eq + 1), CHARSET));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return backUrls;
	}
}
