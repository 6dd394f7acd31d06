// Stand-in for the portal data model's PreferenceContainer: holds a portlet instance's preference values.
package com.ralnoro.portal.data.model;

import java.util.Set;

public interface PreferenceContainer {

	PortletInstance getPortletInstance();

	Set<PreferenceInstance> getPreferenceInstances();

	void setPreferenceInstances(Set<PreferenceInstance> preferenceInstances);

	void addPreferenceInstance(PreferenceInstance preferenceInstance);
}
