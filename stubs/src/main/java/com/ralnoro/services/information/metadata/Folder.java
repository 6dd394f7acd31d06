// Stand-in for the information service's Folder: a named metadata folder and its members.
package com.ralnoro.services.information.metadata;

import java.util.List;

public class Folder {

	private final String _name;

	private final List<Metadata> _items;

	public Folder(String name, List<Metadata> items) {
		_name = name;
		_items = items;
	}

	public String getName() {
		return _name;
	}

	public List<Metadata> getItems() {
		return _items;
	}
}
