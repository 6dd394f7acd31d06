package com.ralnoro.portlet.container.runtime.extensions;

import java.util.List;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;

/**
 * Associates validity of portlet mode and window state combinations
 * to determine if a given combination is allowed.
 * 
 * 
 */
public interface RenderStateMachine {
	
	/**
	 * Checks if the provided portlet mode and window state 
	 * combination is permitted.
	 * 
	 * @param portletMode The <code>PortletMode</code> to check.
	 * @param windowState The <code>WindowState</code> to check.
	 * @return <code>true</code> if the combination is permitted, 
	 * 		   <code>false</code> otherwise.
	 */
	public boolean isCombinationValid(PortletMode portletMode, WindowState windowState);

	/**
	 * Checks if the provided portlet mode is supported for 
	 * any window state.
	 * 
	 * @param portletMode The <code>PortletMode</code> to check.
	 * @return <code>true</code> if the portlet mode is supported,
	 * 		   <code>false</code> otherwise.
	 */
	public boolean isPortletModeSupported(PortletMode portletMode);

	/**
	 * Checks if the provided window state is supported for
	 * any portlet mode.
	 * 
	 * @param windowState The <code>WindowState</code> to check.
	 * @return <code>true</code> if the window state is supported,
	 * 		   <code>false</code> otherwise.
	 */
	public boolean isWindowStateSupported(WindowState windowState);

	/**
	 * Retrieves the list of supported window states.
	 * 
	 * @return a list of supported window states.
	 */
	public List<String> getSupportedWindowStates();

	/**
	 * Retrieves the list of supported portlet modes.
	 * 
	 * @return a list of supported portlet modes.
	 */
	public List<String> getSupportedPortletModes();
}
