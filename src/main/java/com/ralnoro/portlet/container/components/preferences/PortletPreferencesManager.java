package com.ralnoro.portlet.container.components.preferences;

import com.ralnoro.portal.data.model.Portlet;
import com.ralnoro.portal.data.model.Preference;
import com.ralnoro.portal.persistence.InvalidHandleException;
import com.ralnoro.portal.persistence.PersistenceException;
import com.ralnoro.portal.persistence.SessionHandle;
import com.ralnoro.portlet.container.oxm.PortletPreferencesType;
import com.ralnoro.portlet.container.oxm.PreferenceType;
import com.ralnoro.portlet.container.runtime.extensions.InternalPortletPreferences;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

/**
 * Portlet preferences: their definitions from portlet.xml and the values stored for each portlet
 * window.
 */
public interface PortletPreferencesManager {

	/** A new Preference definition from a descriptor &lt;preference&gt;. */
	Preference createPreferenceFromDescriptor(UserContextInterface user, PreferenceType preferenceType)
			throws PersistenceException;

	/** Brings the portlet's Preference definitions in step with the descriptor. */
	void mergeChanges(UserContextInterface user, Portlet portlet, PortletPreferencesType portletPreferencesType)
			throws PersistenceException;

	/** The preferences of the window with that render state. */
	InternalPortletPreferences getPreferences(UserContextInterface user, SessionHandle handle,
			long portletRenderStateId) throws PersistenceException, InvalidHandleException, RemoteException;

	/**
	 * Writes the window's preferences. New definitions in prefs are added to the portlet, and when
	 * prefs holds updated instances, the stored instances are replaced by the updated and existing
	 * ones. The session on handle is connected for the call when needed.
	 */
	void savePreferences(UserContextInterface user, SessionHandle handle, long portletRenderStateId,
			InternalPortletPreferences prefs) throws PersistenceException, InvalidHandleException, RemoteException;
}
