package com.ralnoro.portlet.container.runtime.extensions;

import javax.portlet.PortletRequest;

/**
 * Used for obtaining instance-identifying information for
 * a given portlet request.
 * 
 * @see ConfigurationRepository
 */
public interface EnvironmentInspector extends Extension {
	/**
	 * Lookup name for this extension through CustomPortalContext.getExtension. Because the
	 * instance identifier survives changes to the window, it is the key to pair with
	 * ConfigurationRepository for settings that must persist.
	 */
	public static final String EXTENSION_NAME = "sas.portlet.container.extensions.environment.inspector"; //$NON-NLS-1$
	
	/**
	 * Returns a string that uniquely identifies the portlet
	 * window, preserving it specific configurations from add
	 * environment changes. This result value will be unique
	 * for any portlet added to any page, regardless of which
	 * portlet it is or how it was added.
	 * <pre>
	 *		<b>Portlet Identifier:</b><br>
	 *		{TEMPLATE_NAME}{NODE_NAME}{CONTAINER_NAME}<br>
	 *		<b>Portlet Instance Identifier:</b><br>
	 *		{TEMPLATE_NAME}{NODE_NAME}{CONTAINER_NAME}{PRTALTYPEANDWAVE_ID}<br>
	 *		<b>Portlet Window Identifier:</b><br>
	 *		{TEMPLATE_NAME}{NODE_NAME}{CONTAINER_NAME}{PORTLETID}
	 * </pre>
	 * <p>
	 * This value uniquely identifies a portlet from the portal
	 * framework, regardless of environment.
	 * 
	 * @param  request The current <code>PortletRequest</code> 
	 *         being processed.
	 * @return a String that uniquely identifies the portlet 
	 *         window currently being processed.
	 */
	public abstract String getWindowIdentifier(PortletRequest request);
	
	/**
	 * Returns a string that uniquely identifies the portlet
	 * instance, preserving it specific configurations from add
	 * environment changes. This result value will be unique 
	 * for every instance of every portlet.
	 * <pre>
	 *		<b>Portlet Identifier:</b><br>
	 *		{TEMPLATE_NAME}{NODE_NAME}{CONTAINER_NAME}<br>
	 *		<b>Portlet Instance Identifier:</b><br>
	 *		{TEMPLATE_NAME}{NODE_NAME}{CONTAINER_NAME}{PRTALTYPEANDWAVE_ID}<br>
	 *		<b>Portlet Window Identifier:</b><br>
	 *		{TEMPLATE_NAME}{NODE_NAME}{CONTAINER_NAME}{PORTLETID}
	 * </pre>
	 * <p>
	 * This value uniquely identifies an instance of a specific
	 * portlet application, preserving portlet-to-portlet 
	 * conversion information. Portlet instances will always be
	 * unique.
	 * @param  request The current <code>PortletRequest</code> 
	 *         being processed.
	 * @return a String that uniquely identifies the portlet 
	 *         instance currently being processed.
	 */
	public abstract String getInstanceIdentifier(PortletRequest request);
	
	
	/**
	 * Returns a string that uniquely identifies the page
	 * the portlet is running on, preserving it specific 
	 * configurations from add environment changes. This result 
	 * value will be unique for any portlet added to any given 
	 * page managed through the portal framework.
	 * <pre>
	 *		<b>Portlet Identifier:</b><br>
	 *		{TEMPLATE_NAME}{NODE_NAME}{CONTAINER_NAME}<br>
	 *		<b>Portlet Instance Identifier:</b><br>
	 *		{TEMPLATE_NAME}{NODE_NAME}{CONTAINER_NAME}{PRTALTYPEANDWAVE_ID}<br>
	 *		<b>Portlet Window Identifier:</b><br>
	 *		{TEMPLATE_NAME}{NODE_NAME}{CONTAINER_NAME}{PORTLETID}
	 * </pre>
	 * @param  request The current <code>PortletRequest</code> 
	 *         being processed.
	 * @return a String that uniquely identifies the page
	 * 		   currently being processed.
	 */
	public abstract String getPageIdentifier(PortletRequest request);
	
	
	/**
	 * Validates whether the portlet controlled by the 
	 * results of this extension is allowed to have
	 * its configurations updated.
	 * 
	 * @param  request The current <code>PortletRequest</code> 
	 *         being processed.
	 * @return <code>true</code> if the portlet can be configured,
	 * 		   <code>false</code> otherwise.
	 */
	public abstract boolean isPortletEditable(PortletRequest request);
	
}
