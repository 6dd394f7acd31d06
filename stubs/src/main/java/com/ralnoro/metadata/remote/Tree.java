// Stand-in for the metadata server's Tree: a named folder tree of a given type, made for an identity.
package com.ralnoro.metadata.remote;

public class Tree extends Root {

	private final String _name;

	private final String _treeType;

	private final Identity _usingPrototype;

	public Tree(String name, String treeType, Identity usingPrototype) {
		_name = name;
		_treeType = treeType;
		_usingPrototype = usingPrototype;
	}

	public String getName() {
		return _name;
	}

	public String getTreeType() {
		return _treeType;
	}

	/** The identity the tree was made for, or null. */
	public Identity getUsingPrototype() {
		return _usingPrototype;
	}

	/** Marks the object's state in the client's object cache; there is no such cache here, so nothing is kept. */
	public void setIdState(int idState) {
	}
}
