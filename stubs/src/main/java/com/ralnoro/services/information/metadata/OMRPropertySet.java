// Stand-in for the information service's OMRPropertySet: a named set of metadata properties.
package com.ralnoro.services.information.metadata;

import java.util.List;

public class OMRPropertySet {

	private final String _name;

	private final List<OMRProperty> _properties;

	public OMRPropertySet(String name, List<OMRProperty> properties) {
		_name = name;
		_properties = properties;
	}

	public String getName() {
		return _name;
	}

	public List<OMRProperty> getSetProperties() {
		return _properties;
	}
}
