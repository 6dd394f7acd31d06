package com.ralnoro.portlet.container.oxm;

import java.util.ArrayList;
import java.util.List;

/**
 * A portlet.xml &lt;portlet-preferences&gt; element; id is its id attribute, null when absent.
 */
public class PortletPreferencesType {

	/**
	 * Null when the id attribute is absent; id="" gives an empty string.
	 */
	private String _id;
	private List<PreferenceType> _preference = new ArrayList<PreferenceType>();
	/**
	 * Class name as plain trimmed text, null when absent; a repeated element replaces the earlier
	 * one.
	 */
	private String _preferencesValidator;

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	/** The live list, never null. */
	public List<PreferenceType> getPreference() {
		return _preference;
	}

	public String getPreferencesValidator() {
		return _preferencesValidator;
	}

	public void setPreferencesValidator(String preferencesValidator) {
		_preferencesValidator = preferencesValidator;
	}
}
