package com.ralnoro.portal.portletsJSR.services.dto;

import java.io.Serializable;

/**
 * A repository object as the Flex clients see it.
 */
public class MetadataDTO implements Serializable {

	/**
	 * Kept fixed so that serialized forms stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each field is carried as a bean property through its getter and setter pair.
	 */
	private String name;
	private String description;
	private String type;
	private String path;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** The public type, e.g. "Link" or "StoredProcess". */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** The path "<folder>/<name>(<type>)", which the collection service takes as SBIP. */
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** The web address of a link, content channel or web application; null for other objects. */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
