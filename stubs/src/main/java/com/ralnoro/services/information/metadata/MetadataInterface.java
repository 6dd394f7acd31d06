// Stand-in for the information service's MetadataInterface: a metadata object that wraps a repository entity.
package com.ralnoro.services.information.metadata;

public interface MetadataInterface {

	/** Returns the repository object behind this metadata object. */
	Object getRepositoryEntity();

	/** Reloads the repository object's attributes from the repository. */
	void refresh();
}
