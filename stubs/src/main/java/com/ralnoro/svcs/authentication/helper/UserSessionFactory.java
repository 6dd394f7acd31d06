// Stand-in for the authentication service's UserSessionFactory: builds the platform session for the user Spring Security signed in.
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.session.LocalSessionContext;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.LocalUserContext;

import java.util.ArrayList;
import java.util.List;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

public class UserSessionFactory {

	/** The user id is the authentication's name; the groups are its granted authorities. */
	public SessionContextInterface getLocalSession() {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		List<String> groups = new ArrayList<String>();
		for (GrantedAuthority authority : authentication.getAuthorities()) {
			groups.add(authority.getAuthority());
		}
		return new LocalSessionContext(new LocalUserContext(authentication.getName(), groups));
	}
}
