// Stand-in for the information service's Metadata: a named metadata object with its property sets.
package com.ralnoro.services.information.metadata;

import java.util.List;

public class Metadata {

	private final String _name;

	private final List<OMRPropertySet> _propertySets;

	public Metadata(String name, List<OMRPropertySet> propertySets) {
		_name = name;
		_propertySets = propertySets;
	}

	public String getName() {
		return _name;
	}

	public List<OMRPropertySet> getPropertySets() {
		return _propertySets;
	}
}
