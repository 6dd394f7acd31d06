// Stand-in for the session service's SessionContextInterface: a signed-in user's platform session.
package com.ralnoro.services.session;

import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

public interface SessionContextInterface {

	/** Tells whether destroy has already been asked for. */
	boolean isDestroyPending() throws RemoteException;

	/** Ends the session; throws LockingException while another call holds the session. */
	void destroy() throws RemoteException, LockingException;

	UserContextInterface getUserContext() throws RemoteException;

	Object getAttribute(String name) throws RemoteException;
}
