package com.ralnoro.portlet.container.components.registration;

import com.ralnoro.portlet.container.oxm.PortletType;
import com.ralnoro.portlet.container.runtime.extensions.RegistrationException;

import java.io.Serializable;
import java.util.Locale;

import javax.servlet.ServletContext;

/**
 * Builds the Registration of one portlet.
 */
public interface RegistrationFactory extends Serializable {

	/**
	 * @param context the container's own ServletContext, used to reach the portlet web application
	 */
	Registration createRegistration(ServletContext context, String webAppContextName,
			PortletType portletType, String portletName, Locale locale) throws RegistrationException;
}
