// Stand-in for the user service's user context: the signed-in user with the id and groups given at sign-in.
package com.ralnoro.services.user;

import com.ralnoro.portal.PortalContent;
import com.ralnoro.preferences.SASProfileInterface;
import com.ralnoro.services.information.LocalOMIRepository;
import com.ralnoro.services.information.metadata.LocalPerson;
import com.ralnoro.services.information.metadata.PersonInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;

public class LocalUserContext implements UserContextInterface, Serializable {

	private static final long serialVersionUID = 1L;

	private final String _userId;

	private final List<String> _groups;

	/** The preferences service's "SAS" profile of the user. */
	private final SASProfile _sasProfile = new SASProfile();

	public LocalUserContext(String userId, List<String> groups) {
		_userId = userId;
		_groups = new ArrayList<String>(groups);
	}

	/** The user Spring Security authenticated: its name, and its granted authorities as the groups. */
	public static LocalUserContext forAuthentication(Authentication authentication) {
		List<String> groups = new ArrayList<String>();
		for (GrantedAuthority authority : authentication.getAuthorities()) {
			groups.add(authority.getAuthority());
		}
		return new LocalUserContext(authentication.getName(), groups);
	}

	public String getResolvedUserId() {
		return _userId;
	}

	public String getUniqueId() {
		return _userId;
	}

	public Locale getLocale() {
		return Locale.getDefault();
	}

	public List<String> getGroups() {
		return Collections.unmodifiableList(_groups);
	}

	/** The user's profiles: "SAS" gives the preferences profile, every other name null. */
	public ProfileInterface getProfile() {
		return name -> "SAS".equals(name) ? _sasProfile : null;
	}

	public PersonInterface getPerson() {
		return new LocalPerson(_userId);
	}

	public List<?> getRepositories() {
		return Collections.singletonList(new LocalOMIRepository());
	}

	/** Java serialization of this object. */
	public byte[] toByteArray() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(this);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	/** The locale is the user's from the data file (user.<id>.locale, e.g. de_DE), else the recorded browser locale. */
	private class SASProfile implements SASProfileInterface, Serializable {

		private static final long serialVersionUID = 1L;

		private Locale _clientLocale;

		public Locale getLocale() {
			String locale = PortalContent.get().getProperty("user." + _userId + ".locale");
			return locale == null ? _clientLocale : Locale.forLanguageTag(locale.replace('_', '-'));
		}

		public void setClientLocale(Locale clientLocale) {
			_clientLocale = clientLocale;
		}
	}
}
