// Stand-in for the portal's MetadataCommonKeys: names the portal gives its metadata objects.
package com.ralnoro.portal.metadataOperations;

public final class MetadataCommonKeys {

	private MetadataCommonKeys() {
	}

	/** Suffix of a permissions tree's name and its tree type: "&lt;user&gt; Permissions Tree". */
	public static String getPermissionsTreeName() {
		return " Permissions Tree";
	}
}
