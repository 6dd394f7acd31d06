// Stand-in for the information service's PersonInterface: the metadata object of a user.
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.RepositoryInterface;

public interface PersonInterface extends MetadataInterface {

	/** The name the user signs in with. */
	String getName();

	/** The name shown for the user. */
	String getDisplayName() throws ServiceException;

	/** The repository the person object comes from. */
	RepositoryInterface getRepository();
}
