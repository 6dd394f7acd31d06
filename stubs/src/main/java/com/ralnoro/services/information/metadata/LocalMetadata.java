// Stand-in for a metadata server object: a repository object with its path, description and web address, kept in memory.
package com.ralnoro.services.information.metadata;

import java.io.Serializable;

public class LocalMetadata implements PublicObjectInterface, Serializable {

	private static final long serialVersionUID = 1L;

	private final String _path;

	private final String _description;

	private final String _url;

	/** The path is "<folder>/<name>(<public type>)"; description and URL may be null. */
	public LocalMetadata(String path, String description, String url) {
		_path = path;
		_description = description;
		_url = url;
	}

	/** The repository object is known by its path. */
	public Object getRepositoryEntity() {
		return _path;
	}

	/** The object is kept in memory, so there is nothing to reload. */
	public void refresh() {
	}

	public String getName() {
		return _path.substring(_path.lastIndexOf('/') + 1, _path.lastIndexOf('('));
	}

	public String getDescription() {
		return _description;
	}

	public String getPublicType() {
		return _path.substring(_path.lastIndexOf('(') + 1, _path.length() - 1);
	}

	public String getPath() {
		return _path;
	}

	public String getUrl() {
		return _url;
	}
}
