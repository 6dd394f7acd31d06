// Stand-in for the metadata server's Person: a user's repository object with the access control entries granted to it.
package com.ralnoro.metadata.remote;

import java.util.List;

public class Person extends Identity {

	private final String _name;

	private final List<AccessControlEntry> _accessControlEntries;

	public Person(String fqid, String name, List<AccessControlEntry> accessControlEntries) {
		super(fqid);
		_name = name;
		_accessControlEntries = accessControlEntries;
	}

	public String getName() {
		return _name;
	}

	public List<AccessControlEntry> getAccessControlEntries() {
		return _accessControlEntries;
	}
}
