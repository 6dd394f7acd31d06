// Stand-in for the portlet toolkit's PortletPreferencesManager: reads and writes the portlet's JSR preferences.
package com.ralnoro.portal.portlet.toolkit.preferences;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.ReadOnlyException;
import javax.portlet.ValidatorException;

public class PortletPreferencesManager {

	/** Preference that holds the title the user gave the portlet. */
	private static final String PORTLET_TITLE = "portletTitle";

	public String getValue(PortletRequest request, String name) throws PreferencesException {
		return request.getPreferences().getValue(name, null);
	}

	public String[] getValues(PortletRequest request, String name) throws PreferencesException {
		return request.getPreferences().getValues(name, null);
	}

	public void setValue(PortletRequest request, String name, String value) throws PreferencesException {
		PortletPreferences prefs = request.getPreferences();
		try {
			prefs.setValue(name, value);
		} catch (ReadOnlyException e) {
			throw new PreferencesException("Preference " + name + " is read-only", e);
		}
		store(request, prefs);
	}

	public void setValues(PortletRequest request, String name, String[] values) throws PreferencesException {
		PortletPreferences prefs = request.getPreferences();
		try {
			prefs.setValues(name, values);
		} catch (ReadOnlyException e) {
			throw new PreferencesException("Preference " + name + " is read-only", e);
		}
		store(request, prefs);
	}

	public void setPortletTitle(PortletRequest request, String title) throws PreferencesException {
		setValue(request, PORTLET_TITLE, title);
	}

	/** Returns the title saved in the preferences, or the fallback if none is saved. */
	public String getPortletTitle(PortletRequest request, String fallback) throws PreferencesException {
		String title = getValue(request, PORTLET_TITLE);
		return title == null || title.length() == 0 ? fallback : title;
	}

	/** Preferences may only be stored during an action; a value set while rendering lasts for that request. */
	private static void store(PortletRequest request, PortletPreferences prefs) throws PreferencesException {
		if (request instanceof ActionRequest) {
			try {
				prefs.store();
			} catch (IOException e) {
				throw new PreferencesException("Cannot store the preferences", e);
			} catch (ValidatorException e) {
				throw new PreferencesException("The preferences are not valid", e);
			}
		}
	}
}
