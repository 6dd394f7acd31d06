// Stand-in for the portal persistence layer's Identity: the location (workspace) a user's data belongs to.
package com.ralnoro.portal.persistence.security;

import java.io.Serializable;

public class Identity implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String location;

	public Identity(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}
}
