// Stand-in for the user service's profile holder: a user's named preference profiles.
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface ProfileInterface {

	/** Returns the profile with the name (e.g. "SAS"), or null. */
	Object getProfile(String name) throws RemoteException, ServiceException;
}
