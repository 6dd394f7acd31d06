// Stand-in for the portal's PermissionsMetadataFacade: a user's administrator roles, from the user's groups.
package com.ralnoro.portal.metadataOperations;

import com.ralnoro.portal.PortalContent;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;

import java.util.Collections;

public final class PermissionsMetadataFacade {

	private PermissionsMetadataFacade() {
	}

	/** Member of a group of settings key admin.portal.groups (comma-separated). */
	public static boolean isPortalAdmin(UserContextInterface userContext) throws ServiceException {
		return inGroupOf(userContext, "admin.portal.groups");
	}

	/** Member of a group of settings key admin.content.groups (comma-separated). */
	public static boolean isContentAdmin(UserContextInterface userContext) throws ServiceException {
		return inGroupOf(userContext, "admin.content.groups");
	}

	private static boolean inGroupOf(UserContextInterface userContext, String key) throws ServiceException {
		return !Collections.disjoint(userContext.getGroups(), PortalContent.list(key));
	}
}
