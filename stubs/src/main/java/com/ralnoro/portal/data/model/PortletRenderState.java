// Stand-in for the portal data model's PortletRenderState: a user's window state and mode for a portlet instance.
package com.ralnoro.portal.data.model;

import com.ralnoro.portal.data.model.metadata.OMRBase;

public class PortletRenderState extends OMRBase {

	private static final long serialVersionUID = 1L;

	private String location;
	private PortletInstance portletInstance;
	/** 0 view, 1 edit, 2 help. */
	private int mode = 0;
	/** 0 minimized, 1 normal, 2 maximized. */
	private int windowState = 1;
	/** A window state to go back to; 3 means none. */
	private int priorWindowState = 3;

	/** The location (user workspace) this state belongs to. */
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public PortletInstance getPortletInstance() {
		return portletInstance;
	}

	public void setPortletInstance(PortletInstance portletInstance) {
		this.portletInstance = portletInstance;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getWindowState() {
		return windowState;
	}

	public void setWindowState(int windowState) {
		this.windowState = windowState;
	}

	public int getPriorWindowState() {
		return priorWindowState;
	}

	public void setPriorWindowState(int priorWindowState) {
		this.priorWindowState = priorWindowState;
	}

	/** Render states are the same when their ids are. */
	@Override
	public boolean equals(Object other) {
		return other instanceof PortletRenderState && ((PortletRenderState) other).getId() == getId();
	}

	@Override
	public int hashCode() {
		return (int) (getId() ^ (getId() >>> 32));
	}
}
