// Stand-in for the portal persistence layer's SessionHandle: an opaque, serializable session token.
package com.ralnoro.portal.persistence;

import java.io.Serializable;

public final class SessionHandle implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;

	SessionHandle(String id) {
		this.id = id;
	}

	String getId() {
		return id;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof SessionHandle && ((SessionHandle) other).id.equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return "SessionHandle[" + id + "]";
	}
}
