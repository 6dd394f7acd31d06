// Stand-in for the metadata server's Permission: a named permission and whether it is granted or denied.
package com.ralnoro.metadata.remote;

public class Permission extends Root {

	private final String _name;

	private final String _type;

	/** type is "GRANT" or "DENY". */
	public Permission(String name, String type) {
		_name = name;
		_type = type;
	}

	public String getName() {
		return _name;
	}

	public String getType() {
		return _type;
	}
}
