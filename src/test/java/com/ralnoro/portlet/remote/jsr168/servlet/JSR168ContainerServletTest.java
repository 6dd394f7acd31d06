/*
 * Drives JSR168ContainerServlet over HTTP through PortalServer, whose embedded web application
 * starts on the first request and is shared by every test in the JVM. The tests check rendering
 * from each instance's own preferences, the error text for a bad key or back URL, a render that
 * survives a malformed window id, linked sessions that stay signed in, logoff, and the render
 * content cache. Because the server and its content cache are shared, tests that depend on a
 * session's state sign in fresh clients.
 */
package com.ralnoro.portlet.remote.jsr168.servlet;

import static org.junit.Assert.*;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ralnoro.portlet.remote.jsr168.PortalServer;

public class JSR168ContainerServletTest {

	/**
	 * Signed in once by signIn and shared by the tests, so windows rendered for this session in
	 * one test may still exist in another.
	 */
	private static PortalServer.Client admin;

	@BeforeClass
	public static void signIn() throws Exception {
		admin = PortalServer.signIn("admin", "admin");
	}

	@Test
	public void eachDashboardInstanceRendersFromItsOwnPreferences() throws Exception {
		String first = admin.get(PortalServer.render("DashboardPortlet1"));
		// The title is matched in form-encoded form, with + for the blank.
		assertTrue(first, first.contains("Sales+Overview") && first.contains("width=\"640\""));
		String second = admin.get(PortalServer.render("DashboardPortlet2"));
		assertTrue(second, second.contains("Operations") && second.contains("width=\"800\"")
				&& second.contains("autoRefreshInterval=60"));
	}

	@Test
	public void unknownInstanceAndForeignBackUrlGiveTheServletsErrorText() throws Exception {
		// An unknown entity key and a back URL whose host is not the portal's both end in the same
		// text; trim drops the whitespace around it.
		assertEquals("The portlet cannot be displayed.", admin.get(PortalServer.render("NoSuchPortlet")).trim());
		String foreign = "/JSR168ContainerServlet?sas.jsr168.portlet.entity.key=DashboardPortlet1&sas.backToUrl="
				+ URLEncoder.encode("http://elsewhere.example:8080/Portal/page", StandardCharsets.UTF_8);
		assertEquals("The portlet cannot be displayed.", admin.get(foreign).trim());
	}

	/** Once a render has cached the windows, the failed action is logged and the portlet still renders, unchanged. */
	@Test
	public void anActionWithAWindowIdThatIsNotANumberStillRenders() throws Exception {
		String dashboard = PortalServer.render("DashboardPortlet1");
		admin.get(dashboard);
		// windowid=abc is not a number, so the requested width=9 must not take effect and the
		// rendered width stays 640.
		String view = admin.get(dashboard + "&sas.psc.action=action&sas.psc.windowid=abc&FORM_ACTION=UPDATE&width=9");
		assertTrue(view, view.contains("<iframe") && view.contains("width=\"640\""));
	}

	/** A user's session that opens a frame of an administrator's stored process portlet is linked to that session. */
	@Test
	public void linkedSessionsBothStaySignedIn() throws Exception {
		PortalServer.Client other = PortalServer.signIn("admin", "admin");
		String stp = PortalServer.render("StoredProcessPortlet1");
		// windowId reads the id from the action URL of the edit page rendered for this client's
		// session.
		String window = PortalServer.windowId(other, "StoredProcessPortlet1");
		String item = "&sas.psc.windowid=" + window
				+ "&SELECTED_FOLDER_ITEM=%2FShared+Data%2FStored+Processes%2FServer+Status%28StoredProcess%29";
		other.get(stp + item);
		// Selects the stored process, then submits edit_ok with the prefix ns_<window>_. After
		// this, the plain render carries the client.id matched below.
		other.get(stp + item + "&sas.psc.action=action&_action=edit_ok&namespaceKeyPrefix=ns_" + window + "_");
		Matcher clientId = Pattern.compile("client\\.id=([^&]+)").matcher(other.get(stp));
		assertTrue(clientId.find());
		PortalServer.Client user = PortalServer.signIn("user", "user");
		user.get(PortalServer.render("DashboardPortlet1"));
		// With sessionOnly true no Basic header is sent, so each 200 shows that a session alone
		// still signs the request in. The first request reaches the admin's frame through its
		// client id, and the last two are each client's own render.
		assertEquals(200, user.send("/jsp/dashboard/help.jsp?sas.portlet.container.client.id=" + clientId.group(1), true).statusCode());
		assertEquals(200, user.send(PortalServer.render("DashboardPortlet1"), true).statusCode());
		assertEquals(200, other.send(stp, true).statusCode());
	}

	@Test
	public void logoffEndsTheSession() throws Exception {
		PortalServer.Client user = PortalServer.signIn("user", "user");
		assertEquals(200, user.send(PortalServer.render("DashboardPortlet1"), true).statusCode());
		// Logoff through the servlet answers with an empty body, and the next session-only request
		// gets 401.
		assertEquals("", user.get("/JSR168ContainerServlet?sas.remote.logoff=true"));
		assertEquals(401, user.send(PortalServer.render("DashboardPortlet1"), true).statusCode());
		user = PortalServer.signIn("user", "user");
		// /logoff is a second route that also ends the session.
		user.get("/logoff");
		assertEquals(401, user.send(PortalServer.render("DashboardPortlet1"), true).statusCode());
	}

	/** DiagnosticsPortlet declares an expiration-cache of 5 seconds in portlet.xml. */
	@Test
	public void aRenderComesFromTheContentCacheUntilItExpiresOrTheWindowActs() throws Exception {
		String first = admin.get(PortalServer.render("DiagnosticsPortlet1"));
		// This sign-in adds a user row to the diagnostics, but the cached render hides it, so the
		// second render equals the first.
		PortalServer.signIn("user", "user");
		assertEquals(first, admin.get(PortalServer.render("DiagnosticsPortlet1")));
		// 5.5 seconds passes the 5 second expiration.
		Thread.sleep(5500);
		String expired = admin.get(PortalServer.render("DiagnosticsPortlet1"));
		// The fresh render shows exactly one user row more than the first: the sign-in made while
		// the cache was valid.
		assertEquals(signedInUsers(first) + 1, signedInUsers(expired));
		PortalServer.signIn("user", "user");
		assertEquals(expired, admin.get(PortalServer.render("DiagnosticsPortlet1")));
		// An action on the window (edit_cancel) drops its cached content before the expiration.
		// The next render therefore shows the sign-in made after the expired render.
		admin.get(PortalServer.render("DiagnosticsPortlet1") + "&sas.psc.action=action&sas.psc.windowid="
				+ PortalServer.windowId(admin, "DiagnosticsPortlet1")
				+ "&_action=edit_cancel");
		assertEquals(signedInUsers(expired) + 1, signedInUsers(admin.get(PortalServer.render("DiagnosticsPortlet1"))));
	}

	private static int signedInUsers(String diagnostics) {
		// Counts rows that begin with a user cell. The -1 limit keeps trailing empty pieces, so n
		// matches always split into n+1 pieces; two matches give three pieces and a count of 2.
		return diagnostics.split("<tr><td>user</td>", -1).length - 1;
	}
}
