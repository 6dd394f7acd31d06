package com.ralnoro.portlet.container.runtime.extensions;

import javax.portlet.PortletRequest;

/**
 * Implemented classes of this interface allow for the
 * storage and retrieval of external configuration values
 * via the getValue and setValue methods. 
 * <p>
 * This interface is intended to allow for the storage of
 * settings that ought to be retained between portlet
 * instance updates. For example, if the portlet container
 * needs to store data about a portlet, the portlet window 
 * ID should not be used as the storage key, as that value 
 * will change whenever the portlet window changes.
 * <p>
 * Portlet instances can be uniquely identified through 
 * the following convention:
 * <pre>
 *		<b>Portlet Identifier:</b><br>
 *		{TEMPLATE_NAME}{NODE_NAME}{CONTAINER_NAME}<br>
 *		<b>Portlet Instance Identifier:</b><br>
 *		{TEMPLATE_NAME}{NODE_NAME}{CONTAINER_NAME}{PRTALTYPEANDWAVE_ID}<br>
 *		<b>Portlet Window Identifier:</b><br>
 *		{TEMPLATE_NAME}{NODE_NAME}{CONTAINER_NAME}{PORTLETID}
 * </pre><p>
 * The EnvironmentInspector interface can be used to
 * retrieve those three different IDs.
 * <p>
 * Extra configurations made to portlet instances using the 
 * ConfigurationRepository can be persisted across changed
 * in portlet identifiers. For instance, if the default 
 * settings file (a "ci-file" or configuration item) for
 * a given portlet is updated, that portlet instance
 * would retain all non-default configurations it had set
 * up prior to the changed ci-file, as the portlet 
 * instance identifier came be used as a persistent per
 * instance identifier.
 *
 * 
 * @see EnvironmentInspector
 */
public interface ConfigurationRepository extends Extension {
	/**
	 * Name under which a portal publishes this extension; callers pass it to
	 * CustomPortalContext.getExtension to obtain the implementation, and get null if the portal
	 * does not provide it.
	 */
	public static final String EXTENSION_NAME = "sas.portlet.container.extensions.configuration.repository"; //$NON-NLS-1$
	
	/**
	 * Retrieves a stored configuration value.
	 * 
	 * @param request The <code>PortletRequest</code> of the 
	 * 		  targeted portlet.
	 * @param key A unique key used to identify the stored
	 *        value.
	 * @return the value stored under that key, <code>null</code> if 
	 * 		   no such key exists or an error occured.
	 * @throws InstanceConfigurationException if an error occurs while updating configuration information
	 */
	public abstract String getValue(PortletRequest request, String key) throws InstanceConfigurationException;
	
	/**
	 * Retrieves a stored configuration value.
	 * 
	 * @param request The <code>PortletRequest</code> of the 
	 * 		  targeted portlet.
	 * @param key A unique key used to identify the stored
	 *        value.
	 * @param defaultValue A default value to returned if the value
	 * 		  stored under the key does not exist.
	 * @return the value stored under that key, <code>defaultValue</code> 
	 * 		   if no such key exists.
	 * @throws InstanceConfigurationException if an error occurs while updating configuration information
	 */
	public abstract String getValue(PortletRequest request, String key, String defaultValue) throws InstanceConfigurationException;
	
	/**
	 * Retrieves an array of stored configuration values.
	 * 
	 * @param request The <code>PortletRequest</code> of the 
	 * 		  targeted portlet.
	 * @param key A unique key used to identify the stored
	 *        value.
	 * @return the value stored under that key, <code>null</code> if 
	 * 		   no such key exists or an error occured.
	 * @throws InstanceConfigurationException if an error occurs while updating configuration information
	 */
	public abstract String[] getValues(PortletRequest request, String key) throws InstanceConfigurationException;
	
	/**
	 * Retrieves an array of stored configuration values.
	 * 
	 * @param request The <code>PortletRequest</code> of the 
	 * 		  targeted portlet.
	 * @param key A unique key used to identify the stored
	 *        value.
	 * @param defaultValue A default value to returned if the value
	 * 		  stored under the key does not exist.
	 * @return the value stored under that key, <code>defaultValue</code> 
	 * 		   if no such key exists.
	 * @throws InstanceConfigurationException if an error occurs while updating configuration information
	 */
	public abstract String[] getValues(PortletRequest request, String key, String[] defaultValue) throws InstanceConfigurationException;
	
	/**
	 * Stores a string value in the repository. The key could
	 * be unique for a specific portlet instance, in order for
	 * the stored value to be unique across all instances of
	 * that portlet.
	 * 
	 * @param request The <code>PortletRequest</code> of the 
	 * 		  targeted portlet.
	 * @param key A unique key used to identify the stored
	 *        value.
	 * @param value The value to be stored.
	 * @throws InstanceConfigurationException if an error occurs while updating configuration information
	 */
	public abstract void setValue(PortletRequest request, String key, String value) throws InstanceConfigurationException;
	
	/**
	 * Stores an array of string values in the repository. 
	 * The key could be unique for a specific portlet instance, 
	 * in order for the stored value to be unique across all
	 * instances of that portlet.
	 * 
	 * @param request The <code>PortletRequest</code> of the 
	 * 		  targeted portlet.
	 * @param key A unique key used to identify the stored
	 *        value.
	 * @param values The values to be stored.
	 * @throws InstanceConfigurationException if an error occurs while updating configuration information
	 */
	public abstract void setValues(PortletRequest request, String key, String[] values) throws InstanceConfigurationException;
	
	/**
	 * Retrieves the portlet title for the current portlet instance.
	 * 
	 * @param request The <code>PortletRequest</code> of the 
	 *        targeted portlet.
	 * @param defaultTitle The title to be returned if there's no
	 *        title already set for the current instance.
	 * @return the portlet title or the default title if 
	 *         no title has yet been set.
	 */
	public abstract String getPortletTitle(PortletRequest request, String defaultTitle);
	
	/**
	 * Sets a new portlet title for the current portlet instance.
	 * 
	 * @param request The <code>PortletRequest</code> of the 
	 * 		  targeted portlet.
	 * @param title The new title to set for this portlet 
	 * 		  instance.
	 */
	public abstract void setPortletTitle(PortletRequest request, String title);
	
	/**
	 * Removes all the existing values for the given key.
	 * 
	 * @param request The <code>PortletRequest</code> of the 
	 *        targeted portlet.
	 * @param key A unique key used to identify the stored
	 *        value.
	 * @return the removed values.
	 * @throws InstanceConfigurationException if an error occurs while updating configuration information
	 */
	public abstract String[] removeValues(PortletRequest request, String key) throws InstanceConfigurationException;

}
