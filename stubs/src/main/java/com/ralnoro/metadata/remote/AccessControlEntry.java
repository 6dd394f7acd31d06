// Stand-in for the metadata server's AccessControlEntry: permissions an identity holds on some objects; the stand-in repository holds none.
package com.ralnoro.metadata.remote;

import java.util.Collections;
import java.util.List;

public class AccessControlEntry extends Root {

	public List<Root> getObjects() {
		return Collections.emptyList();
	}

	public List<Permission> getPermissions() {
		return Collections.emptyList();
	}
}
