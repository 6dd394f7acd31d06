// Stand-in for the data types framework's date type: a java.util.Date, stored as yyyy-MM-dd and shown in the locale's medium date form.
package com.ralnoro.datatypes;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class BaseDateType implements DataTypeInterface {

	public String getValueAsString(Object value, Locale locale) {
		return DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(value);
	}

	public String getPersistanceString(Object value) {
		return persisted().format(value);
	}

	public Object coerceValueFromPersistedString(String text) {
		return parse(persisted(), text);
	}

	public Object coerceValue(String text, Locale locale) {
		return parse(DateFormat.getDateInstance(DateFormat.MEDIUM, locale), text);
	}

	private static DateFormat persisted() {
		return new SimpleDateFormat("yyyy-MM-dd");
	}

	private static Object parse(DateFormat format, String text) {
		format.setLenient(false);
		try {
			return format.parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not a date: " + text, e);
		}
	}
}
