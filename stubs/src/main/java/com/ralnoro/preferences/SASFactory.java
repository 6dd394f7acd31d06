// Stand-in for the preferences service's SASFactory: wraps a repository object in its metadata object.
package com.ralnoro.preferences;

import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;

public final class SASFactory {

	private SASFactory() {
	}

	/** A tree is a folder. */
	public static MetadataInterface getSmartObject(final Tree tree, RepositoryInterface repository) {
		return new FolderInterface() {
			public Object getRepositoryEntity() {
				return tree;
			}

			public void refresh() {
			}
		};
	}
}
