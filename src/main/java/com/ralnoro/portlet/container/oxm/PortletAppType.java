package com.ralnoro.portlet.container.oxm;

import java.util.ArrayList;
import java.util.List;

/**
 * The root &lt;portlet-app&gt; element of portlet.xml.
 */
public class PortletAppType {

	/**
	 * Portlets in document order, from direct portlet children of the root.
	 */
	private List<PortletType> _portlet = new ArrayList<PortletType>();

	/** The live list, never null. */
	public List<PortletType> getPortlet() {
		return _portlet;
	}
}
