// Stand-in for the portal's PermissionsMetadataFacade: a user's administrator roles, from the user's groups.
package com.ralnoro.portal.metadataOperations;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.springframework.core.io.support.PropertiesLoaderUtils;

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
		String groups;
		try {
			groups = PropertiesLoaderUtils.loadAllProperties("portal-content.properties").getProperty(key, "");
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read portal-content.properties", e);
		}
		return !Collections.disjoint(userContext.getGroups(), Arrays.asList(groups.trim().split("\\s*,\\s*")));
	}
}
