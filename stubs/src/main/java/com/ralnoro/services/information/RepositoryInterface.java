// Stand-in for the information service's RepositoryInterface: a repository of metadata objects.
package com.ralnoro.services.information;

import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;

import java.rmi.RemoteException;

public interface RepositoryInterface {

	/** Returns the object at the path, or null if the repository has none there. */
	MetadataInterface getObjectByPath(PathUrl path) throws RemoteException;
}
