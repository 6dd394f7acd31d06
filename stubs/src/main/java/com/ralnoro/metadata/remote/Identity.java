// Stand-in for the metadata server's Identity: a repository object that stands for a user or group, by its fully qualified id.
package com.ralnoro.metadata.remote;

public class Identity extends Root {

	private final String _fqid;

	public Identity(String fqid) {
		_fqid = fqid;
	}

	public String getFQID() {
		return _fqid;
	}
}
