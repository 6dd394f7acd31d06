// Stand-in for the platform's configuration TypeConversion: the type a setting's text is turned into.
package com.ralnoro.webapp.components.configuration;

public enum TypeConversion {

	/** A whole number (Integer). */
	INT {
		Object convert(String value) {
			return Integer.valueOf(value.trim());
		}
	};

	abstract Object convert(String value);
}
