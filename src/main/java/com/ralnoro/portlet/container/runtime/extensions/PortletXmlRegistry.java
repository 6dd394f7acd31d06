package com.ralnoro.portlet.container.runtime.extensions;

import java.io.Serializable;
import java.util.Locale;

/**
 * Used to register or unregister portlet.xml files
 * for deployment on the portlet container.
 */
public interface PortletXmlRegistry extends Serializable  {
	
	/**
	 * Registers a new portlet.xml file with the container.
	 * 
	 * @param webappContextName The name of the web context containing 
	 * 		  the web resources related to the portlets to be deployed (eg. JSPs). 
	 * @param portletXml The portlet.xml file to register.
	 * @param locale The locale to be used when deploying the provided 
	 * 		  <code>portletXml</code> file.
	 * 
	 * @throws RegistrationException if an exception occurred while deploying the specified
	 * 		   portlets.
	 */
	public abstract void registerPortletXml(String webappContextName,
			String portletXml, Locale locale) throws RegistrationException;
		
	/**
	 * Removes the provided portlet.xml from the deployment of the container.
	 * 
	 * @param webappContextName The name of the web context containing 
	 * 		  the web resources related to the portlets to be deployed (eg. JSPs). 
	 * @param portletXml The portlet.xml file to un-register.
	 */
	public abstract void unregisterPortletXml(String webappContextName, String portletXml);
}
