// Stand-in for the metadata server's person object: a user of the settings file, with no access control entries.
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.remote.AccessControlEntry;
import com.ralnoro.metadata.remote.Person;
import com.ralnoro.portal.PortalContent;
import com.ralnoro.services.information.LocalOMIRepository;
import com.ralnoro.services.information.RepositoryInterface;

import java.util.Collections;

public class LocalPerson implements PersonInterface {

	private final String _userId;

	public LocalPerson(String userId) {
		_userId = userId;
	}

	public String getName() {
		return _userId;
	}

	/** Settings key user.&lt;id&gt;.displayName; the user id if it is not set. */
	public String getDisplayName() {
		return PortalContent.get().getProperty("user." + _userId + ".displayName", _userId);
	}

	/** The person's repository object; the user id serves as its id. */
	public Object getRepositoryEntity() {
		return new Person(_userId, _userId, Collections.<AccessControlEntry>emptyList());
	}

	public void refresh() {
	}

	public RepositoryInterface getRepository() {
		return new LocalOMIRepository();
	}
}
