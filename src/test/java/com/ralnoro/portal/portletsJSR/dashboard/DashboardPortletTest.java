/*
 * Integration tests that sign in through PortalServer and drive the dashboard portlet over HTTP,
 * checking the rendered markup and the text that action requests return. The tests share one
 * static admin client and the stored preferences of two instances, so values that one test stores,
 * such as admin's width of 900 on the first instance, can be seen by the others. Tests that need a
 * separate session sign in again as user.
 */
package com.ralnoro.portal.portletsJSR.dashboard;

import static com.ralnoro.portlet.remote.jsr168.PortalServer.windowId;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ralnoro.portlet.remote.jsr168.PortalServer;

/** DashboardPortlet driven through JSR168ContainerServlet in the running web application. */
public class DashboardPortletTest {

	/**
	 * Signed in once for the whole class in signIn, before any test runs.
	 */
	private static PortalServer.Client admin;

	@BeforeClass
	public static void signIn() throws Exception {
		admin = PortalServer.signIn("admin", "admin");
	}

	/**
	 * Appends the action, the window id and the raw form fields to the instance's render URL. The
	 * fields must already be URL-encoded.
	 */
	private static String action(PortalServer.Client client, String instance, String window, String fields) throws Exception {
		return client.get(PortalServer.render(instance) + "&sas.psc.action=action&sas.psc.windowid=" + window + "&" + fields);
	}

	@Test
	public void editedValuesShowInTheViewAndAfterANewSignIn() throws Exception {
		String window = windowId(admin, "DashboardPortlet1");
		// 640 is the width the edit form shows before this test changes it.
		assertTrue(admin.get(PortalServer.render("DashboardPortlet1")).contains("name=\"width\" value=\"640\""));
		// A stored update answers with the re-render command that switches the window back to view
		// mode.
		assertEquals("RE_RENDER_PORTLETS&sas.psc.pm=view", action(admin, "DashboardPortlet1", window,
				"FORM_ACTION=UPDATE&width=900&height=400&autoRefreshInterval=45&portletTitle=Sales").trim());
		String view = admin.get(PortalServer.render("DashboardPortlet1"));
		assertTrue(view, view.contains("width=\"900\" height=\"400\"") && view.contains("autoRefreshInterval=45")
				&& view.contains("title=\"Sales\""));
		// A new sign-in shows that the values were stored, not just kept in the first session.
		String again = PortalServer.signIn("admin", "admin").get(PortalServer.render("DashboardPortlet1"));
		assertTrue(again, again.contains("width=\"900\" height=\"400\""));
	}

	/** Only an editor of the instance's page stores its preferences (admin's edit above stores). */
	@Test
	public void anEditByAUserWhoMayNotChangeTheInstanceIsNotStored() throws Exception {
		// Taken before the other user's edit, so the whole page can be compared afterward.
		String before = admin.get(PortalServer.render("DashboardPortlet1"));
		PortalServer.Client user = PortalServer.signIn("user", "user");
		action(user, "DashboardPortlet1", windowId(user, "DashboardPortlet1"),
				"FORM_ACTION=UPDATE&width=111&height=300&autoRefreshInterval=&portletTitle=Hacked");
		// An unchanged render means neither width 111 nor the new title reached the stored
		// preferences.
		assertEquals(before, admin.get(PortalServer.render("DashboardPortlet1")));
	}

	@Test
	public void aNonNumericWidthIsReplacedAndATooShortRefreshRaised() throws Exception {
		String window = windowId(admin, "DashboardPortlet2");
		// width=wide is not a number and 5 is a short refresh interval; the view then shows 700
		// and 30 instead.
		action(admin, "DashboardPortlet2", window, "FORM_ACTION=UPDATE&width=wide&height=300&autoRefreshInterval=5");
		String view = admin.get(PortalServer.render("DashboardPortlet2"));
		assertTrue(view, view.contains("width=\"700\" height=\"300\"") && view.contains("autoRefreshInterval=30"));
	}

	@Test
	public void cancelAndClearSelectionChangeNothingStored() throws Exception {
		PortalServer.Client user = PortalServer.signIn("user", "user");
		String window = windowId(user, "DashboardPortlet1");
		// clear_selection returns the edit form with no dashboard chosen. width=1 goes along so
		// the test can check later that it was not stored.
		String edit = action(user, "DashboardPortlet1", window, "FORM_ACTION=clear_selection&width=1");
		assertTrue(edit, edit.contains("(none selected)"));
		// RESET answers like a stored update and returns to view mode, but keeps nothing.
		assertEquals("RE_RENDER_PORTLETS&sas.psc.pm=view",
				action(user, "DashboardPortlet1", window, "FORM_ACTION=RESET&width=1").trim());
		assertFalse(user.get(PortalServer.render("DashboardPortlet1")).contains("width=\"1\""));
	}

	@Test
	public void windowStatesAndHelpShownOnce() throws Exception {
		PortalServer.Client user = PortalServer.signIn("user", "user");
		String window = windowId(user, "DashboardPortlet2");
		String base = PortalServer.render("DashboardPortlet2") + "&sas.psc.windowid=" + window;
		// A minimized window renders an empty body.
		assertEquals("", user.get(base + "&sas.psc.pm=view&sas.psc.ws=minimized").trim());
		assertTrue(user.get(base + "&sas.psc.ws=maximized").contains("<iframe"));
		assertTrue(user.get(base + "&sas.psc.pm=help").contains("Dashboard portlet"));
		// A later render with no mode shows the view again, so help mode did not stick.
		assertTrue(user.get(PortalServer.render("DashboardPortlet2")).contains("<iframe"));
	}

	/** Help asked for without a window id, after the edit form was left, returns to the view. */
	@Test
	public void helpAfterLeavingEditReturnsToTheView() throws Exception {
		PortalServer.Client user = PortalServer.signIn("user", "user");
		// RESET first, so the session has left the edit form before help is asked for.
		action(user, "DashboardPortlet1", windowId(user, "DashboardPortlet1"), "FORM_ACTION=RESET");
		assertTrue(user.get(PortalServer.render("DashboardPortlet1") + "&sas.psc.pm=help").contains("Dashboard portlet"));
		String view = user.get(PortalServer.render("DashboardPortlet1"));
		assertTrue(view, view.contains("<iframe"));
	}

	@Test
	public void portletScopeValuesStayWithTheirInstance() throws Exception {
		PortalServer.Client user = PortalServer.signIn("user", "user");
		// Each instance gets its own pick, and the second pick must not overwrite the first.
		String first = pick(user, "DashboardPortlet1", "Operations");
		String second = pick(user, "DashboardPortlet2", "Sales%20Overview");
		assertTrue(first, first.contains("<td>/Shared Data/Dashboards/Operations(Dashboard)</td>"));
		assertTrue(second, second.contains("<td>/Shared Data/Dashboards/Sales Overview(Dashboard)</td>"));
		// Rendering the first instance again after the second pick still shows Operations.
		String firstAgain = user.get(PortalServer.render("DashboardPortlet1"));
		assertTrue(firstAgain, firstAgain.contains("<td>/Shared Data/Dashboards/Operations(Dashboard)</td>"));
	}

	/** Chooses a dashboard in the instance's edit mode, as the folder picker's link does. */
	private static String pick(PortalServer.Client client, String instance, String dashboard) throws Exception {
		// The item path is sent URL-encoded, with slashes as %2F, spaces as %20 and parentheses as
		// %28 and %29.
		return client.get(PortalServer.render(instance) + "&sas.psc.windowid=" + windowId(client, instance)
				+ "&SELECTED_FOLDER_ITEM=%2FShared%20Data%2FDashboards%2F" + dashboard + "%28Transformation%29");
	}
}
