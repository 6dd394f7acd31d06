// Stand-in for the portal's PortalPathUrl: finds a metadata object by path in the repositories the user can reach.
package com.ralnoro.portal.data.model.metadata.util;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.LocalContentStore;
import com.ralnoro.services.information.metadata.LocalFolder;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

public class PortalPathUrl {

	private final String _path;

	public PortalPathUrl(String path) {
		_path = path;
	}

	/** Marks the path as one the caller will not write to; no path of this portal is written, so nothing changes. */
	public void setUnwritable() {
	}

	/** The object at the path in the first of the user's repositories that has one, or null. */
	public static MetadataInterface getObjectByPath(UserContextInterface userContext, String path) throws RemoteException {
		for (Object repository : userContext.getRepositories()) {
			MetadataInterface object = ((RepositoryInterface) repository).getObjectByPath(new PathUrl(path));
			if (object != null) {
				return object;
			}
		}
		return null;
	}

	/** The path, "<folder>/<name>(<public type>)". */
	public String getPath() {
		return _path;
	}

	/** The folder that holds the object; who may read it decides who may see the object. */
	public FolderInterface getPermTreeForLocation(UserContextInterface userContext) {
		return new LocalFolder(_path.substring(0, _path.lastIndexOf('/')));
	}

	/** The public object at the path, or null if there is none or the user may not read the folder. */
	public MetadataInterface getObjectByPath(UserContextInterface userContext, FolderInterface permTree)
			throws ServiceException {
		return ((LocalFolder) permTree).canRead(userContext) ? LocalContentStore.get(_path) : null;
	}
}
