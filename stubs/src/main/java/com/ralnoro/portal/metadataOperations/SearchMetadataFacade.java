// Stand-in for the portal's SearchMetadataFacade: finds the portal's metadata trees.
package com.ralnoro.portal.metadataOperations;

import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.services.information.metadata.PersonInterface;

public final class SearchMetadataFacade {

	private SearchMetadataFacade() {
	}

	/** The tree that holds the portal application's data, as the person sees it. */
	public static Tree getPortalApplicationTree(PersonInterface person) {
		return new Tree("Portal Application Tree", "Portal Application Tree", null);
	}
}
