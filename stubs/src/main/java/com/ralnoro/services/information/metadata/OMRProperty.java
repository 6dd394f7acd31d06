// Stand-in for the information service's OMRProperty: one named value of a metadata property set.
package com.ralnoro.services.information.metadata;

public class OMRProperty {

	private final String _name;

	private final String _value;

	public OMRProperty(String name, String value) {
		_name = name;
		_value = value;
	}

	public String getName() {
		return _name;
	}

	public String getValue() {
		return _value;
	}
}
