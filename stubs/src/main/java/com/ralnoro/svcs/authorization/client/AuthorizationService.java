// Stand-in for the platform's authorization service: the signed-in user holds an authority if one of the user's groups is given it in the settings file.
package com.ralnoro.svcs.authorization.client;

import com.ralnoro.portal.PortalContent;

import java.util.List;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

public class AuthorizationService {

	/**
	 * Settings key authority.&lt;name&gt; lists the groups (comma-separated) that hold the authority. The user is the
	 * one Spring Security signed in for this request; the user's groups are its granted authorities.
	 */
	public boolean hasAuthority(String authority) {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		if (authentication == null) {
			return false;
		}
		List<String> groups = PortalContent.list("authority." + authority);
		for (GrantedAuthority group : authentication.getAuthorities()) {
			if (groups.contains(group.getAuthority())) {
				return true;
			}
		}
		return false;
	}
}
