package com.ralnoro.portlet.container.components.persistence;

import com.ralnoro.portal.data.model.PortalPage;
import com.ralnoro.portal.data.model.Portlet;
import com.ralnoro.portal.data.model.PortletInstance;
import com.ralnoro.portal.data.model.PortletRenderState;
import com.ralnoro.portal.persistence.InvalidHandleException;
import com.ralnoro.portal.persistence.PersistenceException;
import com.ralnoro.portal.persistence.SessionHandle;
import com.ralnoro.portal.persistence.StaleDataException;
import com.ralnoro.portlet.container.oxm.PortletType;
import com.ralnoro.services.user.UserContextInterface;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Reads and writes the portal model objects the container needs: portlets built from their
 * descriptors, pages and render states.
 */
public interface PortletPersistenceHelper {

	/** Stores a new Portlet built from the descriptor. */
	Portlet createPortlet(String webApp, PortletType portletType)
			throws PersistenceException, StaleDataException, RemoteException, InvalidHandleException;

	/** Brings the stored Portlet in step with the descriptor. */
	Portlet updatePortlet(String webApp, PortletType portletType)
			throws PersistenceException, StaleDataException, RemoteException, InvalidHandleException;

	/** The stored Portlet of that web application and name, or null. */
	Portlet findPortlet(String webApp, String portletName)
			throws PersistenceException, InvalidHandleException, RemoteException;

	/**
	 * The page that holds the given portlet instance.
	 */
	PortalPage findPageForPortletInstance(PortletInstance instance) throws PersistenceException;

	/**
	 * Reads through the caller's user and session handle, not any session the implementation keeps
	 * for itself.
	 */
	PortletRenderState findRenderStateById(UserContextInterface caller, SessionHandle handle, Serializable id)
			throws PersistenceException;

	/** Saves the render state and returns the saved copy. */
	PortletRenderState persistRenderState(UserContextInterface caller, SessionHandle handle,
			PortletRenderState renderState)
			throws PersistenceException, InvalidHandleException, StaleDataException;
}
