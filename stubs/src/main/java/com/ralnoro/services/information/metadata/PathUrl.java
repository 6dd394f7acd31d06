// Stand-in for the information service's PathUrl: the path of a metadata object, e.g. "/Shared Data/Sales(Dashboard)".
package com.ralnoro.services.information.metadata;

public class PathUrl {

	private final String _path;

	public PathUrl(String path) {
		_path = path;
	}

	public String getPath() {
		return _path;
	}
}
