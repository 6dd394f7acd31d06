package com.ralnoro.portal.portletsJSR.services.dto;

import java.io.Serializable;

/**
 * Web content a Flex client asks to create (a typed object with this class name as its alias).
 */
public class WebLinkDTO implements Serializable {

	/**
	 * Kept fixed so that serialized forms stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Filled through the setters when a client object is read, so each field needs a getter and
	 * setter pair and the class needs a no-argument constructor.
	 */
	private String label;
	private String description;
	private String keywords;
	private String url;
	private String shareGroup;
	private String type;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** Words separated by blanks or commas; a phrase in double quotes counts as one. */
	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** The group to share the content with; empty or the user's own name keeps it personal. */
	public String getShareGroup() {
		return shareGroup;
	}

	public void setShareGroup(String shareGroup) {
		this.shareGroup = shareGroup;
	}

	/** "Link", "ContentChannel" or "WebApplication". */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
