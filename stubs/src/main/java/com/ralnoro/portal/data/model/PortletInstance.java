// Stand-in for the portal data model's PortletInstance: a portlet placed on a page, found by its entity key.
package com.ralnoro.portal.data.model;

import com.ralnoro.portal.data.model.metadata.OMRBase;

public class PortletInstance extends OMRBase {

	private static final long serialVersionUID = 1L;

	private String entityKey;
	private String title;
	private Portlet portlet;
	private PortletConfiguration portletConfig;
	private PortletList portletList;

	/** The metadata entity key; the persistence property "entitykey". */
	public String getEntityKey() {
		return entityKey;
	}

	public void setEntityKey(String entityKey) {
		this.entityKey = entityKey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Portlet getPortlet() {
		return portlet;
	}

	public void setPortlet(Portlet portlet) {
		this.portlet = portlet;
	}

	/** Null until a configuration is assigned. */
	public PortletConfiguration getPortletConfig() {
		return portletConfig;
	}

	/** Makes the configuration this instance's own, and this instance its configuration's owner. */
	public void assignPortletConfig(PortletConfiguration portletConfig) {
		this.portletConfig = portletConfig;
		portletConfig.setPortletInstance(this);
	}

	/** The list (and so the page) the instance is placed on. */
	public PortletList getPortletList() {
		return portletList;
	}

	public void setPortletList(PortletList portletList) {
		this.portletList = portletList;
	}
}
