// Stand-in for the portal's PortalMetadataFactory: the portal's questions to the metadata repository.
package com.ralnoro.portal.metadata.omr;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.portal.metadata.PortalProfileInterface;
import com.ralnoro.services.information.RepositoryInterface;

import java.util.ArrayList;
import java.util.List;

public final class PortalMetadataFactory {

	private PortalMetadataFactory() {
	}

	/**
	 * Tells whether the repository's user may write data into the tree. The in-memory repository grants no one
	 * write access to a tree (portal administrators are known by group, see PermissionsMetadataFacade).
	 */
	public static boolean canWriteData(Tree tree, RepositoryInterface repository) {
		return false;
	}

	/** The groups the user may share content with: all the user's groups, in a new list. */
	public static List<String> shareToLocationList(PortalProfileInterface profile) throws MdException {
		return new ArrayList<String>(profile.getGroups());
	}
}
