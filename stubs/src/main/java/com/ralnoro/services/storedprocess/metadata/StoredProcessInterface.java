// Stand-in for the stored process service's StoredProcessInterface: the metadata object of a stored process.
package com.ralnoro.services.storedprocess.metadata;

import com.ralnoro.services.information.metadata.MetadataInterface;

public interface StoredProcessInterface extends MetadataInterface {

	/** A new StoredProcess2Interface for this stored process. */
	Object newServiceObject();
}
