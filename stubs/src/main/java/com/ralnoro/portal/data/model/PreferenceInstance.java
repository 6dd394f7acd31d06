// Stand-in for the portal data model's PreferenceInstance: a preference's values for one portlet instance.
package com.ralnoro.portal.data.model;

import com.ralnoro.portal.data.model.metadata.OMRBase;

import java.util.ArrayList;
import java.util.List;

public class PreferenceInstance extends OMRBase {

	private static final long serialVersionUID = 1L;

	private String name;
	private Preference preference;
	private List<String> values = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The definition this instance gives values for; null if the portlet defines none by this name. */
	public Preference getPreference() {
		return preference;
	}

	public void setPreference(Preference preference) {
		this.preference = preference;
	}

	/** Nothing reads an instance's own flag, so it is not kept. */
	public void setReadOnly(boolean readOnly) {
	}

	/** The stored list itself; changes to it are changes to the instance. */
	public List<String> getValues() {
		return values;
	}

	/** Stores a changeable copy of the values. */
	public void setValues(List<String> values) {
		this.values = new ArrayList<String>(values);
	}

	public void addValue(String value) {
		values.add(value);
	}
}
