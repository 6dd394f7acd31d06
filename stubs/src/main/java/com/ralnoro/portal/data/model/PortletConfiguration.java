// Stand-in for the portal data model's PortletConfiguration: a portlet instance's stored preference values.
package com.ralnoro.portal.data.model;

import com.ralnoro.portal.data.model.metadata.OMRBase;

import java.util.HashSet;
import java.util.Set;

public class PortletConfiguration extends OMRBase implements PreferenceContainer {

	private static final long serialVersionUID = 1L;

	private PortletInstance portletInstance;
	private Set<PreferenceInstance> preferenceInstances = new HashSet<PreferenceInstance>();
	private boolean dirty;

	/** The instance this configuration was assigned to (PortletInstance.assignPortletConfig). */
	public PortletInstance getPortletInstance() {
		return portletInstance;
	}

	void setPortletInstance(PortletInstance portletInstance) {
		this.portletInstance = portletInstance;
	}

	public Set<PreferenceInstance> getPreferenceInstances() {
		return preferenceInstances;
	}

	public void setPreferenceInstances(Set<PreferenceInstance> preferenceInstances) {
		this.preferenceInstances = preferenceInstances;
	}

	public void addPreferenceInstance(PreferenceInstance preferenceInstance) {
		preferenceInstances.add(preferenceInstance);
	}

	/** Tells whether the configuration was changed since it was last stored. */
	public boolean isDirty() {
		return dirty;
	}

	public void isDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
