// Stand-in for the portal's PortalProfileInterface: the portal profile of the signed-in user.
package com.ralnoro.portal.metadata;

import java.util.List;

public interface PortalProfileInterface {

	/** The name the user signs in with. */
	String getUserName();

	/** The groups the user belongs to. */
	List<String> getGroups();
}
