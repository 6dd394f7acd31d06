// Stand-in for the platform's authorization service: the signed-in user holds an authority if one of the user's groups is given it in the settings file.
package com.ralnoro.svcs.authorization.client;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

public class AuthorizationService {

	private final Properties _settings;

	public AuthorizationService() throws IOException {
		_settings = PropertiesLoaderUtils.loadAllProperties("portal-content.properties");
	}

	/**
	 * Settings key authority.&lt;name&gt; lists the groups (comma-separated) that hold the authority. The user is the
	 * one Spring Security signed in for this request; the user's groups are its granted authorities.
	 */
	public boolean hasAuthority(String authority) {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		if (authentication == null) {
			return false;
		}
		List<String> groups = Arrays.asList(_settings.getProperty("authority." + authority, "").trim().split("\\s*,\\s*"));
		for (GrantedAuthority group : authentication.getAuthorities()) {
			if (groups.contains(group.getAuthority())) {
				return true;
			}
		}
		return false;
	}
}
