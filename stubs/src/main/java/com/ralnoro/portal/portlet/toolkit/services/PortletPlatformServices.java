// Stand-in for the portlet toolkit's PortletPlatformServices: hands out the platform's session and user services and its system users.
package com.ralnoro.portal.portlet.toolkit.services;

import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;

public class PortletPlatformServices {

	private final SessionServiceInterface _sessionService;

	private final UserServiceInterface _userService;

	private final UserContextInterface _metadataUser;

	private final UserContextInterface _securedUser;

	private final UserContextInterface _publishUser;

	/**
	 * The services run in this JVM, so the local and the remote service are the same. Each system user that is
	 * given (null for none) gets a session, as it does when the platform starts.
	 */
	public PortletPlatformServices(SessionServiceInterface sessionService, UserServiceInterface userService,
			UserContextInterface metadataUser, UserContextInterface securedUser, UserContextInterface publishUser) {
		_sessionService = sessionService;
		_userService = userService;
		_metadataUser = metadataUser;
		_securedUser = securedUser;
		_publishUser = publishUser;
		for (UserContextInterface systemUser : new UserContextInterface[] { metadataUser, securedUser, publishUser }) {
			if (systemUser != null) {
				sessionService.newSessionContext(systemUser);
			}
		}
	}

	public UserContextInterface getMetadataUser() {
		return _metadataUser;
	}

	public UserContextInterface getSecuredUser() {
		return _securedUser;
	}

	public UserContextInterface getPublishUser() {
		return _publishUser;
	}

	public SessionServiceInterface getLocalSessionService() {
		return _sessionService;
	}

	public SessionServiceInterface getRemoteSessionService() {
		return _sessionService;
	}

	public UserServiceInterface getLocalUserService() {
		return _userService;
	}

	public UserServiceInterface getRemoteUserService() {
		return _userService;
	}
}
