// Stand-in for the platform's user service: checks the password and takes the groups from Spring Security's in-memory user list.
package com.ralnoro.services.user;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;

public class LocalUserService implements UserServiceInterface {

	private final AuthenticationManager _authenticationManager;

	public LocalUserService(AuthenticationManager authenticationManager) {
		_authenticationManager = authenticationManager;
	}

	/**
	 * A wrong user or password throws Spring Security's AuthenticationException; the groups are the user's
	 * authorities in that list. There is one authentication domain, so authDomain is not used.
	 */
	public UserContextInterface newUser(String userId, String password, String authDomain) {
		return LocalUserContext.forAuthentication(
				_authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(userId, password)));
	}

	public UserContextInterface fromByteArray(byte[] bytes) {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return (UserContextInterface) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalArgumentException("Not a serialized user context", e);
		}
	}
}
