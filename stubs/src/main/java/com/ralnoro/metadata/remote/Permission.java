// Stand-in for the metadata server's Permission: a named permission and whether it is granted or denied; the stand-in repository holds none.
package com.ralnoro.metadata.remote;

public class Permission extends Root {

	public String getName() {
		return null;
	}

	/** "GRANT" or "DENY". */
	public String getType() {
		return null;
	}
}
