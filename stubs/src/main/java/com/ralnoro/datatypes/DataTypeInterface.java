// Stand-in for the data types framework's DataTypeInterface: turns a prompt value into text and back.
package com.ralnoro.datatypes;

import java.util.Locale;

public interface DataTypeInterface {

	/** The value as the user sees it in the locale. */
	String getValueAsString(Object value, Locale locale);

	/** The value as stored text, the same in every locale. */
	String getPersistanceString(Object value);

	/** Reads text made by getPersistanceString; text in another form gives IllegalArgumentException. */
	Object coerceValueFromPersistedString(String text);

	/** Reads text made by getValueAsString in the locale; text in another form gives IllegalArgumentException. */
	Object coerceValue(String text, Locale locale);
}
