// Stand-in for a metadata server folder: a folder path whose readers follow from where it is.
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;

import java.io.Serializable;

public class LocalFolder implements FolderInterface, Serializable {

	private static final long serialVersionUID = 1L;

	private final String _path;

	/** The path has no trailing "/", e.g. "/Shared Data/Links". */
	public LocalFolder(String path) {
		_path = path;
	}

	/**
	 * A folder under /Users/&lt;user&gt; is readable by that user only, one under /Groups/&lt;group&gt; by the
	 * group's members, any other folder by every signed-in user.
	 */
	public boolean canRead(UserContextInterface user) throws ServiceException {
		if (user == null) {
			return false;
		}
		String[] parts = (_path + "/").split("/");
		if (parts.length > 2 && parts[1].equals("Users")) {
			return parts[2].equals(user.getResolvedUserId());
		}
		if (parts.length > 2 && parts[1].equals("Groups")) {
			return user.getGroups().contains(parts[2]);
		}
		return true;
	}

	public Object getRepositoryEntity() {
		return _path;
	}

	/** The folder is kept in memory, so there is nothing to reload. */
	public void refresh() {
	}
}
