// Stand-in for the portal persistence layer's PersistenceManager: the portal data store, used through session handles.
package com.ralnoro.portal.persistence;

import com.ralnoro.portal.data.model.PortalDataInterface;
import com.ralnoro.portal.data.model.PortletInstance;
import com.ralnoro.portal.persistence.security.Identity;
import com.ralnoro.services.user.UserContextInterface;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

public interface PersistenceManager {

	/** Opens a session for the user; the handle is connected. */
	SessionHandle startSession(UserContextInterface user) throws RemoteException, PersistenceException;

	void endSession(UserContextInterface user, SessionHandle handle)
			throws RemoteException, InvalidHandleException, PersistenceException;

	void reconnectSession(UserContextInterface user, SessionHandle handle)
			throws RemoteException, InvalidHandleException, PersistenceException;

	void disconnectSession(UserContextInterface user, SessionHandle handle)
			throws RemoteException, InvalidHandleException, PersistenceException;

	boolean isSessionConnected(UserContextInterface user, SessionHandle handle)
			throws RemoteException, InvalidHandleException, PersistenceException;

	/** Drops objects the session has cached, so later reads see the store. */
	void clearCache(UserContextInterface user, SessionHandle handle)
			throws RemoteException, InvalidHandleException, PersistenceException;

	/** Returns the identity of the session's user; its location is where the user's own data lives. */
	Identity getIdentityForSession(UserContextInterface user, SessionHandle handle)
			throws InvalidHandleException, PersistenceException;

	Identity getIdentityForLocation(UserContextInterface user, SessionHandle handle, String location)
			throws InvalidHandleException, PersistenceException;

	/** Returns the stored objects of the class whose property equals one of the values. */
	List<PortalDataInterface> fetchByProperty(UserContextInterface user, SessionHandle handle, String className,
			String property, List<Serializable> values, boolean applyFilter)
			throws InvalidHandleException, PersistenceException;

	List<PortalDataInterface> executeNamedQuery(UserContextInterface user, SessionHandle handle, String queryName,
			boolean applyFilter) throws InvalidHandleException, PersistenceException;

	List<PortalDataInterface> executeNamedQuery(UserContextInterface user, SessionHandle handle, String queryName,
			Map params, boolean applyFilter) throws InvalidHandleException, PersistenceException;

	/** Returns the stored object of the class with the id (a number or a numeric string), or null. */
	PortalDataInterface fetchById(UserContextInterface user, SessionHandle handle, String className,
			Serializable id, boolean applyFilter) throws InvalidHandleException, PersistenceException;

	/** Returns the stored objects of the class with the ids; unknown ids are left out. */
	List<PortalDataInterface> fetchById(UserContextInterface user, SessionHandle handle, String className,
			List<Serializable> ids, boolean applyFilter) throws InvalidHandleException, PersistenceException;

	/** Creates a new object of the class with a fresh id; it is stored by update. */
	<T> T newInstance(UserContextInterface user, SessionHandle handle, Class<T> type)
			throws InvalidHandleException, PersistenceException;

	<T> T newInstance(UserContextInterface user, SessionHandle handle, Class<T> type, boolean initialize)
			throws InvalidHandleException, PersistenceException;

	/** Stores the objects and returns the stored objects in the same order. */
	List update(UserContextInterface user, SessionHandle handle, List<? extends Serializable> objects)
			throws InvalidHandleException, PersistenceException, StaleDataException;

	/** Tells whether the user may change the portlet instance's data. */
	boolean canWriteData(UserContextInterface user, SessionHandle handle, PortletInstance instance)
			throws InvalidHandleException, PersistenceException;
}
