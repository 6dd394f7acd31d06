package com.ralnoro.portal.portletsJSR.services;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * Diagnostics about the running portal for the diagnostics portlet (and, as a remote service, its Flex client).
 */
public interface DiagnosticsPortletService extends Serializable {

	/** Tells whether the user is an administrator (SAS, portal or content administrator). */
	boolean isAdmin() throws RemoteException;

	/**
	 * The users with an open session: index 0 the people, index 1 the system users, each a table of rows
	 * [id, name, e-mail, signed in on, groups]. For HTML the cells are HTML.
	 */
	Object[] getUsers(boolean isViewedThroughHTML) throws RemoteException;

	/**
	 * Rows [logical name, name, port, hosts, status] of the site's servers, or null if the user may not see them.
	 * For HTML the cells are HTML.
	 */
	String[][] getServerStatus(boolean isViewedViaHTML) throws RemoteException;

	/** Rows [name, value] of each known service bean, by bean name. */
	Map<String, String[][]> getAllBeanDetails() throws RemoteException;

	/** The names of the installed software components. */
	String[] getSoftwareComponentNames() throws RemoteException;

	/** The sections of details the component has. */
	String[] getSoftwareComponentSections(String swName) throws RemoteException;

	/** Rows [name, value] of the section of the component. */
	String[][] getSoftwareComponentDetails(String swName, String sectionName) throws RemoteException;
}
