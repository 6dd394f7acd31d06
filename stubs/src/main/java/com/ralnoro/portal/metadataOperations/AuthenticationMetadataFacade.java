// Stand-in for the portal's AuthenticationMetadataFacade: gives the portal profile of a signed-in user.
package com.ralnoro.portal.metadataOperations;

import com.ralnoro.portal.metadata.PortalProfileInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public final class AuthenticationMetadataFacade {

	private AuthenticationMetadataFacade() {
	}

	/** The profile holds the user's id and groups as they are now. */
	public static PortalProfileInterface getPortalProfileForUser(final UserContextInterface userContext)
			throws RemoteException {
		if (userContext == null) {
			throw new RemoteException("No user is signed in.");
		}
		final List<String> groups;
		try {
			groups = new ArrayList<String>(userContext.getGroups());
		} catch (ServiceException e) {
			throw new RemoteException("Cannot read the groups of " + userContext.getResolvedUserId(), e);
		}
		return new PortalProfileInterface() {
			public String getUserName() {
				return userContext.getResolvedUserId();
			}

			public List<String> getGroups() {
				return groups;
			}
		};
	}
}
