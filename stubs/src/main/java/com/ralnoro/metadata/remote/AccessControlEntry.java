// Stand-in for the metadata server's AccessControlEntry: permissions an identity holds on some objects.
package com.ralnoro.metadata.remote;

import java.util.List;

public class AccessControlEntry extends Root {

	private final List<Root> _objects;

	private final List<Permission> _permissions;

	public AccessControlEntry(List<Root> objects, List<Permission> permissions) {
		_objects = objects;
		_permissions = permissions;
	}

	public List<Root> getObjects() {
		return _objects;
	}

	public List<Permission> getPermissions() {
		return _permissions;
	}
}
