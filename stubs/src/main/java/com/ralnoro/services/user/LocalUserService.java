// Stand-in for the platform's user service: checks the password with Spring Security's in-memory user list; the groups come from the settings file.
package com.ralnoro.services.user;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Collections;

import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;

public class LocalUserService implements UserServiceInterface {

	private final AuthenticationManager _authenticationManager;

	public LocalUserService(AuthenticationManager authenticationManager) {
		_authenticationManager = authenticationManager;
	}

	/**
	 * A wrong user or password throws Spring Security's AuthenticationException. The groups are settings key
	 * user.&lt;id&gt;.groups (comma-separated). There is one authentication domain, so authDomain is not used.
	 */
	public UserContextInterface newUser(String userId, String password, String authDomain) {
		_authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(userId, password));
		String groups;
		try {
			groups = PropertiesLoaderUtils.loadAllProperties("portal-content.properties")
					.getProperty("user." + userId + ".groups", "").trim();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read portal-content.properties", e);
		}
		return new LocalUserContext(userId,
				groups.length() == 0 ? Collections.<String>emptyList() : Arrays.asList(groups.split("\\s*,\\s*")));
	}

	public UserContextInterface fromByteArray(byte[] bytes) {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return (UserContextInterface) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalArgumentException("Not a serialized user context", e);
		}
	}
}
