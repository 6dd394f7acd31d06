// Stand-in for the information service's PublicObjectInterface: a repository object users work with (link, report, stored process...).
package com.ralnoro.services.information.metadata;

public interface PublicObjectInterface extends MetadataInterface {

	String getName();

	/** The description, or null. */
	String getDescription();

	/** The public type, e.g. "Link", "ContentChannel", "WebApplication", "StoredProcess". */
	String getPublicType();

	/** The path "<folder>/<name>(<public type>)". */
	String getPath();

	/** The web address of a link, content channel or web application; null for other objects. */
	String getUrl();
}
