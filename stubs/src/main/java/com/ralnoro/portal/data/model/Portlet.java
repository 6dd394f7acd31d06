// Stand-in for the portal data model's Portlet: a registered portlet with its preference definitions.
package com.ralnoro.portal.data.model;

import com.ralnoro.portal.data.model.metadata.OMRBase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Portlet extends OMRBase {

	private static final long serialVersionUID = 1L;

	private String name;
	private String appName;
	private String preferenceValidator;
	private Set<Preference> preferences = new HashSet<Preference>();
	private Map<String, String> nlsDescription = new HashMap<String, String>();
	private Map<String, String> nlsName = new HashMap<String, String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPreferenceValidator() {
		return preferenceValidator;
	}

	public void setPreferenceValidator(String preferenceValidator) {
		this.preferenceValidator = preferenceValidator;
	}

	public Set<Preference> getPreferences() {
		return preferences;
	}

	public void addPreference(Preference preference) {
		preferences.add(preference);
	}

	/** Descriptions by language. */
	public Map<String, String> getNlsDescription() {
		return nlsDescription;
	}

	public void putNlsDescription(String language, String description) {
		nlsDescription.put(language, description);
	}

	/** Display names by language. */
	public Map<String, String> getNlsName() {
		return nlsName;
	}

	public void putNlsName(String language, String displayName) {
		nlsName.put(language, displayName);
	}
}
