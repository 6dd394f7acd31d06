// Stand-in for the portal data model's Preference: a preference a portlet defines, with its default values.
package com.ralnoro.portal.data.model;

import com.ralnoro.portal.data.model.metadata.OMRBase;

import java.util.ArrayList;
import java.util.List;

public class Preference extends OMRBase {

	private static final long serialVersionUID = 1L;

	private String name;
	private boolean readOnly;
	private List<String> defaultValues = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/** The stored list itself; changes to it are changes to the preference. */
	public List<String> getDefaultValues() {
		return defaultValues;
	}

	/** Stores a changeable copy of the values. */
	public void setDefaultValues(List<String> defaultValues) {
		this.defaultValues = new ArrayList<String>(defaultValues);
	}

	public void addDefaultValue(String value) {
		defaultValues.add(value);
	}
}
