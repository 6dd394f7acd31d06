// Stand-in for the authentication service's UserSessionFactory: builds the platform session for the user Spring Security signed in.
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.LocalUserContext;

import org.springframework.security.core.context.SecurityContextHolder;

public class UserSessionFactory {

	private final SessionServiceInterface _sessionService;

	/** The sessions are opened with the platform's session service, which lists them among the open sessions. */
	public UserSessionFactory(SessionServiceInterface sessionService) {
		_sessionService = sessionService;
	}

	/** The user id is the authentication's name; the groups are its granted authorities. */
	public SessionContextInterface getLocalSession() {
		return _sessionService.newSessionContext(
				LocalUserContext.forAuthentication(SecurityContextHolder.getContext().getAuthentication()));
	}
}
