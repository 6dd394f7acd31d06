// Stand-in for the platform's NLFormats: date patterns of the SAS formats.
package com.ralnoro.text;

import java.util.Locale;

public final class NLFormats {

	private NLFormats() {
	}

	/** The pattern of the SAS format (e.g. DATE9 gives "ddMMMyyyy", as 05JAN2024), the same in every locale; null for other formats. */
	public static String getPattern(String format, Locale locale) {
		return "DATE9".equals(format) ? "ddMMMyyyy" : null;
	}
}
