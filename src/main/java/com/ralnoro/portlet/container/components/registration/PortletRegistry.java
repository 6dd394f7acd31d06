package com.ralnoro.portlet.container.components.registration;

import com.ralnoro.portlet.container.oxm.PortletAppType;
import com.ralnoro.portlet.container.runtime.extensions.RegistrationException;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletContext;

/**
 * The container's registry of the portlets declared by portlet web applications.
 */
public interface PortletRegistry extends Serializable {

	/** Registers every portlet of one web application's portlet.xml. */
	void register(String webAppContextName, PortletAppType portletAppType, Locale locale)
			throws RegistrationException;

	/** The first registration matching the query, or null. */
	Registration lookup(RegistrationQuery query);

	/**
	 * Removes the registration for this web application context name and portlet name, after which
	 * the same portlet may be registered again.
	 */
	void unregister(String webAppContextName, String portletName);

	/** One portlet web application context per registration. */
	List<ServletContext> getAllRegisteredServletContexts();
}
