// Stand-in for the user service's UserContextInterface: a signed-in user as the platform services see it.
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.PersonInterface;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Locale;

public interface UserContextInterface {

	/** The user id the user signed in with. */
	String getResolvedUserId();

	/** The user's unique id in the platform. */
	String getUniqueId();

	Locale getLocale() throws RemoteException, ServiceException;

	/** Names of the groups the user belongs to. */
	List<String> getGroups() throws ServiceException;

	/** The user's profiles, or null if the user has none. */
	ProfileInterface getProfile();

	/** The user's person object in the metadata repository. */
	PersonInterface getPerson();

	/** The metadata repositories the user can reach. */
	List<?> getRepositories() throws RemoteException;

	/** The user context in serialized form (see UserServiceInterface.fromByteArray). */
	byte[] toByteArray();
}
