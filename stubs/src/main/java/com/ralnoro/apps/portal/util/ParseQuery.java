// Stand-in for the portal's ParseQuery: splits a keyword text into keywords.
package com.ralnoro.apps.portal.util;

import java.util.ArrayList;
import java.util.List;

public class ParseQuery {

	/** Keywords are separated by blanks or commas; a phrase in double quotes is one keyword. Null gives none. */
	public String[] parseQuery(String query) {
		List<String> keywords = new ArrayList<String>();
		if (query != null) {
			boolean quoted = false;
			StringBuilder keyword = new StringBuilder();
			for (char c : (query + " ").toCharArray()) {
				if (c == '"') {
					quoted = !quoted;
				} else if (!quoted && (c == ',' || Character.isWhitespace(c))) {
					if (keyword.length() > 0) {
						keywords.add(keyword.toString());
						keyword.setLength(0);
					}
				} else {
					keyword.append(c);
				}
			}
		}
		return keywords.toArray(new String[keywords.size()]);
	}
}
