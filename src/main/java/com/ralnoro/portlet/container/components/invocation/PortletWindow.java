package com.ralnoro.portlet.container.components.invocation;

import com.ralnoro.portal.data.model.PortletRenderState;
import com.ralnoro.portlet.container.components.registration.Registration;

import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletPreferences;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;
import javax.servlet.RequestDispatcher;

/**
 * One portlet on a page for one user: its render state, render parameters, mode and window state,
 * preferences and the registration of the portlet it shows.
 */
public interface PortletWindow {

	PortletRenderState getRenderState();

	/**
	 * A long here, while ExtendedPortletRequest.getPageId returns a String.
	 */
	long getPageId();

	Map<String, String[]> getRenderParameters();

	String getRenderParameterValue(String name);

	String[] getRenderParameterValues(String name);

	void setRenderParameter(String name, String value);

	void setRenderParameter(String name, String[] values);

	/**
	 * Values are arrays, so one parameter name can carry several values.
	 */
	void setRenderParameters(Map<String, String[]> params);

	void clearRenderParameters();

	/** Dispatcher to the servlet that runs the portlet, or null. */
	RequestDispatcher getProxyDispatcher();

	/**
	 * Throws PortletModeException for a mode the window refuses. isPortletModeValid and
	 * isCombinationValid allow checking first.
	 */
	void setPortletMode(PortletMode mode) throws PortletModeException;

	PortletMode getPortletMode();

	void setWindowState(WindowState state) throws WindowStateException;

	WindowState getWindowState();

	boolean isCombinationValid(PortletMode mode, WindowState state);

	boolean isWindowStateValid(WindowState state);

	boolean isPortletModeValid(PortletMode mode);

	Registration getRegistration();

	void setTitle(String title);

	String getTitle();

	boolean isDirty();

	boolean isPortletAvailable();

	boolean isCacheable();

	/**
	 * This setter shares the getter's name, and the argument sets the flag.
	 */
	void isCacheable(boolean flag);

	/** True while a redirect location is set. */
	boolean isRedirect();

	void setRedirectLocation(String location);

	String getRedirectLocation();

	/** Expiration cache interval in seconds. */
	int getCacheInterval();

	/**
	 * The interval is in seconds, the same unit as getCacheInterval.
	 */
	void setCacheInterval(int interval);

	PortletPreferences getPreferences();

	PortletMode getPriorPortletMode();

	void setPriorPortletMode(PortletMode portletMode);

	WindowState getPriorWindowState();

	void setPriorWindowState(WindowState windowState);
}
