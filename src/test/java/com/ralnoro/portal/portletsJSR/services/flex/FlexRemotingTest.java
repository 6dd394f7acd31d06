/*
 * Runs against a live portal server reached through PortalServer, so every test here needs that
 * server running. A Session signs in once over HTTP, keeps the cookie the server set, and builds
 * AMF connections that send both that cookie and the Basic credentials, so remote calls land in
 * the same signed-in session. The tests check that session values do not leak between two
 * sign-ins, and they follow a link DTO through content management to the collection service.
 */
package com.ralnoro.portal.portletsJSR.services.flex;

import static org.junit.Assert.*;

import com.ralnoro.portal.portletsJSR.services.dto.WebLinkDTO;
import com.ralnoro.portlet.remote.jsr168.PortalServer;

import flex.messaging.io.amf.client.AMFConnection;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The Flex services as a client reaches them in the web application: it signs in (HTTP Basic, /authenticate) and
 * calls the destinations of WEB-INF/flex through AMFConnection in that session.
 */
public class FlexRemotingTest {

	@Test
	public void aClientKeepsValuesInItsSessionThroughPortletSessionService() throws Exception {
		// Two separate sign-ins by the same user give two sessions, used below to show that values
		// stay in their own session.
		AMFConnection amf = signIn("user", "user");
		AMFConnection other = signIn("user", "user");
		try {
			amf.call("PortletSessionService.putAttribute", "ns1", "k", "v");
			assertEquals("v", amf.call("PortletSessionService.getAttribute", "ns1", "k"));
			assertEquals("v", ((Map<?, ?>) amf.call("PortletSessionService.getAttributeMap", "ns1")).get("k"));
			// The second session sees null for the same namespace and key.
			assertNull(other.call("PortletSessionService.getAttribute", "ns1", "k"));
			amf.call("PortletSessionService.clearAttributeMap", "ns1");
			// After clearing, the whole namespace map is gone, not just emptied.
			assertNull(amf.call("PortletSessionService.getAttributeMap", "ns1"));
		} finally {
			amf.close();
			other.close();
		}
	}

	@Test
	public void aLinkSharedFromATypedDtoIsListedInTheCollectionOfAPortalSession() throws Exception {
		Session session = new Session("user", "user");
		// A portal page is rendered in this session before any remote call, so the calls below run
		// in a session that has already served a page.
		session.get(PortalServer.render("DashboardPortlet1"));
		AMFConnection amf = session.amf();
		try {
			Map<?, ?> created = (Map<?, ?>) amf.call("ContentManagementService.createWebLink",
					link("Team Page", "http://localhost:8080/Portal/team"));
			// The path is built from the share group's folder, the label and the type in
			// parentheses.
			assertEquals("/Groups/PortalUsers/Team Page(Link)", created.get("path"));

			// The cast to Object makes the array a single argument instead of letting varargs
			// spread it into two.
			List<?> items = (List<?>) amf.call("CollectionPortletService.getCollectionList",
					(Object) new String[] {"/Groups/PortalUsers/Team Page(Link)", "/Shared Data/Links/Portal Home(Link)"});
			// Both items are found and come back in the order asked, with the new link first.
			assertEquals(2, items.size());
			assertEquals("http://localhost:8080/Portal/team", ((Map<?, ?>) items.get(0)).get("url"));
			assertEquals(Arrays.asList("PortalUsers"), amf.call("ContentManagementService.getShareGroups"));
		} finally {
			amf.close();
		}
	}

	private static WebLinkDTO link(String label, String url) {
		WebLinkDTO link = new WebLinkDTO();
		link.setLabel(label);
		link.setUrl(url);
		link.setKeywords("team \"start page\"");
		link.setShareGroup("PortalUsers");
		link.setType("Link");
		return link;
	}

	private static AMFConnection signIn(String user, String password) throws Exception {
		return new Session(user, password).amf();
	}

	/** A session that /authenticate has given the user's platform session. */
	private static final class Session {

		private final String _authorization;

		/**
		 * Null until the constructor has read the cookie, so the sign-in request itself sends no
		 * Cookie header.
		 */
		private String _cookie;

		Session(String user, String password) throws Exception {
			// Basic credentials are user:password in Base64 over the UTF-8 bytes, for example
			// user:user.
			_authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
			// Keeps only the name=value part of the Set-Cookie header and drops attributes such as
			// Path after the first semicolon.
			_cookie = get("/authenticate").getHeaderField("Set-Cookie").split(";")[0];
		}

		HttpURLConnection get(String path) throws Exception {
			HttpURLConnection get = (HttpURLConnection) new URL(PortalServer.base() + path).openConnection();
			get.setRequestProperty("Authorization", _authorization);
			if (_cookie != null) {
				get.setRequestProperty("Cookie", _cookie);
			}
			// Any answer other than 200 fails the test here rather than later in the AMF calls.
			assertEquals(200, get.getResponseCode());
			return get;
		}

		AMFConnection amf() throws Exception {
			AMFConnection amf = new AMFConnection();
			amf.addHttpRequestHeader("Authorization", _authorization);
			amf.addHttpRequestHeader("Cookie", _cookie);
			// With type instantiation off, answers arrive as plain maps and lists, which is why
			// the tests cast results to Map and List.
			amf.setInstantiateTypes(false);
			amf.connect(PortalServer.base() + "/messagebroker/amf");
			return amf;
		}
	}
}
