// Stand-in for the authorization client's AuthorizationHelper: asks the authorization service about the current user.
package com.ralnoro.svcs.authorization.client;

public class AuthorizationHelper {

	private final AuthorizationService _service;

	public AuthorizationHelper(AuthorizationService service) {
		_service = service;
	}

	public boolean hasAuthority(String authority) {
		return _service.hasAuthority(authority);
	}
}
