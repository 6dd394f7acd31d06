// Stand-in for the authentication service's UserSessionFactory: builds the platform session for the user Spring Security signed in.
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.session.LocalSessionService;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.LocalUserContext;

import java.util.ArrayList;
import java.util.List;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

public class UserSessionFactory {

	private final SessionServiceInterface _sessionService;

	/** The sessions are opened with a session service of their own. */
	public UserSessionFactory() {
		this(new LocalSessionService());
	}

	/** The sessions are opened with the platform's session service, which lists them among the open sessions. */
	public UserSessionFactory(SessionServiceInterface sessionService) {
		_sessionService = sessionService;
	}

	/** The user id is the authentication's name; the groups are its granted authorities. */
	public SessionContextInterface getLocalSession() {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		List<String> groups = new ArrayList<String>();
		for (GrantedAuthority authority : authentication.getAuthorities()) {
			groups.add(authority.getAuthority());
		}
		return _sessionService.newSessionContext(new LocalUserContext(authentication.getName(), groups));
	}
}
