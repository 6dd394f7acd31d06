package com.ralnoro.portlet.container.components.registration;

import com.ralnoro.portal.data.model.Portlet;
import com.ralnoro.portlet.container.oxm.PortletType;

import java.io.Serializable;

import javax.portlet.PortalContext;
import javax.portlet.PortletMode;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;

/**
 * One registered portlet: its descriptor, its portal model and the portlet web application it
 * lives in.
 */
public interface Registration extends Serializable {

	boolean isModeSupported(PortletMode mode);

	/** The portlet web application's context. */
	ServletContext getServletContext();

	/** "/" + the context name. */
	String getContextPath();

	String getContextName();

	/**
	 * The key the registry stores this registration under.
	 */
	String getGuid();

	PortletType getPortletType();

	/** Dispatcher to the portlet's wrapper servlet in its web application. */
	RequestDispatcher getProxyDispatcher();

	/**
	 * Its name is what registry queries match as the portlet name.
	 */
	Portlet getPortletModel();

	PortalContext getPortalContext();

	boolean isMimeTypeSupported(String mimeType);
}
