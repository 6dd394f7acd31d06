// Stand-in for the data types framework's text type: the value is the text itself in every form.
package com.ralnoro.datatypes;

import java.util.Locale;

public class StringType implements DataTypeInterface {

	public String getValueAsString(Object value, Locale locale) {
		return (String) value;
	}

	public String getPersistanceString(Object value) {
		return (String) value;
	}

	public Object coerceValueFromPersistedString(String text) {
		return text;
	}

	public Object coerceValue(String text, Locale locale) {
		return text;
	}
}
