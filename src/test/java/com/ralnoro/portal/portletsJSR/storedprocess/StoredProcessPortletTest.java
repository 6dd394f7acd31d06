/*
 * Two styles of test share this class. The first drives StoredProcessPortlet in process. setUp
 * gives it a mock config, JSP paths and a root web context holding a BaseUrlLocator. Every request
 * shares one session and one preferences object, so whatever a render or action stores is visible
 * to the next one. The later tests go through a running portal with signed-in PortalServer clients
 * and follow URLs found in the returned HTML by regular expressions. Values stored per portlet
 * instance live in application scope under the ns_7_ prefix and are read back through namespaced.
 */
package com.ralnoro.portal.portletsJSR.storedprocess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralnoro.portal.portlet.toolkit.services.BaseUrlLocator;
import com.ralnoro.portlet.remote.jsr168.PortalServer;
import com.ralnoro.prompts.components.webapp.visuals.PromptPropertiesPanel;
import com.ralnoro.services.user.LocalUserContext;
import com.sun.net.httpserver.HttpServer;

import flex.messaging.io.amf.client.AMFConnection;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletSession;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockPortletPreferences;
import org.springframework.mock.web.portlet.MockPortletRequest;
import org.springframework.mock.web.portlet.MockPortletSession;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

/** The stored process portlet's view, edit and navigation jobs, on the portal's content file (portal-content.properties). */
public class StoredProcessPortletTest {

	/**
	 * Sales Report offers prompts; Server Status is used as a stored process without prompts, to
	 * check that old prompts are dropped.
	 */
	private static final String SALES = "/Shared Data/Stored Processes/Sales Report(StoredProcess)";
	private static final String STATUS = "/Shared Data/Stored Processes/Server Status(StoredProcess)";
	/**
	 * Namespace prefix set on every render response and sent back by actions as
	 * namespaceKeyPrefix; the instance's session keys start with it.
	 */
	private static final String NS = "ns_7_";

	private final MockPortletContext context = new MockPortletContext();
	private final MockPortletSession session = new MockPortletSession(context);
	private final MockPortletPreferences prefs = new MockPortletPreferences();
	private final StoredProcessPortlet portlet = new StoredProcessPortlet();

	@Before
	public void setUp() throws Exception {
		StaticWebApplicationContext root = new StaticWebApplicationContext();
		root.registerSingleton("baseUrlLocator", BaseUrlLocator.class);
		root.refresh();
		// Spring finds the root context through this standard attribute on the portlet context.
		context.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, root);
		MockPortletConfig config = new MockPortletConfig(context, "StoredProcessPortlet");
		config.addInitParameter("viewHTMLPage", "/jsp/storedprocess/view.jsp");
		config.addInitParameter("editHTMLPage", "/jsp/storedprocess/edit.jsp");
		config.addInitParameter("errorPage", "/jsp/storedprocess/error.jsp");
		config.addInitParameter("imgViewerPage", "/jsp/storedprocess/imgViewer.jsp");
		config.addInitParameter("frameViewerPage", "/jsp/storedprocess/frameViewer.jsp");
		config.addInitParameter("stpViewerPage", "/jsp/storedprocess/stpViewer.jsp");
		config.setResourceBundle(Locale.ENGLISH,
				ResourceBundle.getBundle("com.ralnoro.portal.portletsJSR.storedprocess.res.Resources"));
		// init comes after the config is filled, since the portlet reads its page paths and
		// resource bundle from it.
		portlet.init(config);
	}

	private <T extends MockPortletRequest> T signedIn(T request) {
		request.setSession(session);
		request.setPreferences(prefs);
		// The user context is given as a request attribute: user admin with no groups.
		request.setAttribute("sasUserContext_s", new LocalUserContext("admin", Collections.<String>emptyList()));
		return request;
	}

	private MockRenderResponse render(PortletMode mode, String selectedItem) throws Exception {
		MockRenderRequest request = signedIn(new MockRenderRequest(mode));
		// With no item given, the portlet falls back to the selection saved in the preferences.
		if (selectedItem != null) {
			request.setParameter("SELECTED_FOLDER_ITEM", selectedItem);
		}
		MockRenderResponse response = new MockRenderResponse();
		response.setNamespace(NS);
		portlet.render(request, response);
		return response;
	}

	private MockActionResponse action(String action, String... params) throws Exception {
		MockActionRequest request = signedIn(new MockActionRequest(action));
		request.setParameter("_action", action);
		request.setParameter("namespaceKeyPrefix", NS);
		// params are read as name and value pairs; an odd count runs past the end of the array.
		for (int i = 0; i < params.length; i += 2) {
			request.setParameter(params[i], params[i + 1]);
		}
		MockActionResponse response = new MockActionResponse();
		portlet.processAction(request, response);
		return response;
	}

	private Object namespaced(String name) {
		// The portlet stores its per-instance values in application scope, not portlet scope.
		return session.getAttribute(NS + name, PortletSession.APPLICATION_SCOPE);
	}

	@Test
	public void viewBuildsTheStoredProcessUrlWithTheSavedPromptsAndFramesTheDirectViewPage() throws Exception {
		prefs.setValue("SELECTED_FOLDER_ITEM", SALES);
		prefs.setValues("promptNames", new String[] { "region" });
		// The ampersand must be escaped in the URL, so the value becomes West+%26+North.
		prefs.setValue("prompt_region", "West & North");

		MockRenderResponse response = render(PortletMode.VIEW, null);

		// The direct view page is framed with the namespace in its query, so it can find the
		// values stored for this instance; the host and port come from the mock request's
		// defaults.
		assertTrue(response.getContentAsString(),
				response.getContentAsString().contains("src='http://localhost:80/jsp/storedprocess/view.jsp?namespaceKeyPrefix=" + NS + "'"));
		// Built in order: _program with the encoded path, then _baseurl pointing at the image
		// viewer page with the namespace, then each saved prompt.
		assertEquals("http://localhost:8080/StoredProcess/do?_program=%2FShared+Data%2FStored+Processes%2FSales+Report%28StoredProcess%29"
				+ "&_baseurl=http%3A%2F%2Flocalhost%3A80%2Fjsp%2Fstoredprocess%2FimgViewer.jsp%3FnamespaceKeyPrefix%3D" + NS
				+ "&region=West+%26+North", namespaced("remoteContentURL"));
		assertTrue(namespaced("NAVIGATION_BAR") instanceof NavigationBar);
	}

	@Test
	public void viewWithoutAStoredProcessShowsTheErrorPage() throws Exception {
		MockRenderResponse response = render(PortletMode.VIEW, null);

		// No item is saved in the preferences, so the error page is included and no URL is stored.
		assertEquals("/jsp/storedprocess/error.jsp", response.getIncludedUrl());
		assertNull(namespaced("remoteContentURL"));
	}

	@Test
	public void editShowsThePromptsAndOkSavesTheValuesTheUserSet() throws Exception {
		// The saved value must show up as the starting value in the edit panel.
		prefs.setValue("prompt_region", "West");

		MockRenderResponse response = render(PortletMode.EDIT, SALES);
		assertEquals("/jsp/storedprocess/edit.jsp", response.getIncludedUrl());
		PromptPropertiesPanel panel = (PromptPropertiesPanel) namespaced("PROMPT");
		assertTrue(panel.getHtml(NS + "PROMPT"), panel.getHtml(NS + "PROMPT").contains("value=\"West\""));
		// Changes the panel value as a user would before pressing OK.
		panel.setValueText("region", "North");

		MockActionResponse done = action("edit_ok", "PREF_PORTLET_TITLE", "Sales");

		assertEquals(PortletMode.VIEW, done.getPortletMode());
		assertEquals(SALES, prefs.getValue("SELECTED_FOLDER_ITEM", null));
		// Both offered prompts are saved, and startDate keeps its default because it was not
		// changed; currency is not saved.
		assertArrayEquals(new String[] { "region", "startDate" }, prefs.getValues("promptNames", null));
		assertEquals("North", prefs.getValue("prompt_region", null));
		assertEquals("Jan 1, 2024", prefs.getValue("prompt_startDate", null));
		// OK removes the panel from the session.
		assertNull(namespaced("PROMPT"));
	}

	@Test
	public void everyEditPageWithPromptsKeepsTheSharedActionProvider() throws Exception {
		render(PortletMode.EDIT, SALES);
		// The provider is stored under a shared key, not a namespaced one, and the second render
		// must reuse the very same object.
		Object provider = session.getAttribute("sas_actionProvider", PortletSession.APPLICATION_SCOPE);
		render(PortletMode.EDIT, SALES);

		assertSame(provider, session.getAttribute("sas_actionProvider", PortletSession.APPLICATION_SCOPE));
	}

	@Test(expected = PortletException.class)
	public void okThatCannotStoreTheSettingsFails() throws Exception {
		// A read-only title makes saving the title fail, and the action must report that as a
		// PortletException.
		prefs.setReadOnly("portletTitle", true);
		render(PortletMode.EDIT, SALES);

		action("edit_ok", "PREF_PORTLET_TITLE", "Sales");
	}

	@Test
	public void okOnAStoredProcessWithoutPromptsDropsThePreviousPrompts() throws Exception {
		prefs.setValues("promptNames", new String[] { "region" });
		prefs.setValue("prompt_region", "West");

		render(PortletMode.EDIT, STATUS);
		// OK with no fields, after choosing the stored process that has no prompts.
		action("edit_ok");
		render(PortletMode.VIEW, null);

		// The region prompt saved earlier must no longer appear in the content URL.
		assertFalse((String) namespaced("remoteContentURL"), ((String) namespaced("remoteContentURL")).contains("region"));
	}

	@Test
	public void navigationMovesThroughTheVisitedPagesAndRefreshStartsAgain() throws Exception {
		prefs.setValue("SELECTED_FOLDER_ITEM", SALES);
		render(PortletMode.VIEW, null);
		NavigationBar navBar = (NavigationBar) namespaced("NAVIGATION_BAR");
		navBar.navigateTo("first");
		navBar.navigateTo("second");
		// A cached output, so the test can check that refresh drops it.
		session.setAttribute(NS + "CONTENT_CACHE", new ContentStreamerOutput(), PortletSession.APPLICATION_SCOPE);

		action("navigate", "direction", "back");
		assertEquals("first", navBar.getCurrentUrl());
		// first is the start of the history, so a second back stays on it.
		action("navigate", "direction", "back");
		assertEquals("first", navBar.getCurrentUrl());
		action("navigate", "direction", "forward");
		assertEquals("second", navBar.getCurrentUrl());
		// home goes back to the first page visited.
		action("navigate", "direction", "home");
		assertEquals("first", navBar.getCurrentUrl());
		navBar.navigateTo("third");
		// After navigating to third from first, forward ends on third.
		action("navigate", "direction", "forward");
		assertEquals("third", navBar.getCurrentUrl());
		// refresh clears the current page and removes the cached content.
		action("navigate", "direction", "refresh");
		assertNull(navBar.getCurrentUrl());
		assertNull(namespaced("CONTENT_CACHE"));
	}

	/**
	 * flexadmin edits on the Flex page: its client sets the prompts through STPPortletService in the page's namespace and
	 * sends OK with the chosen folder and stored process to the page's action URL.
	 */
	@Test
	public void okFromTheFlexEditPageStoresTheChoiceAndThePromptsTheFlexClientSet() throws Exception {
		PortalServer.Client flexadmin = PortalServer.signIn("flexadmin", "flexadmin");
		String edit = PortalServer.render("StoredProcessPortlet1") + "&sas.psc.pm=edit";
		// DOTALL lets .* span lines, and &amp; is matched because the parameters sit inside HTML;
		// the groups are the namespace, the action URL and the AMF endpoint.
		Matcher page = Pattern.compile("StoredProcessPortlet\\.swf.*mode=edit&amp;namespace=(\\w+)&amp;.*actionUrl=([^&]+)&amp;amfEndpoint=([^\"]+)\"",
				Pattern.DOTALL).matcher(flexadmin.get(edit));
		assertTrue(page.find());
		String namespace = page.group(1);
		AMFConnection amf = new AMFConnection();
		amf.addHttpRequestHeader("Cookie", flexadmin.cookie());
		amf.setInstantiateTypes(false);
		// The endpoint is URL-encoded in the page, so it is decoded before connecting.
		amf.connect(URLDecoder.decode(page.group(3), "UTF-8"));
		try {
			// The result is ignored; the call matters only for the prompt values it stores in the
			// page's namespace.
			amf.call("STPPortletService.getPromptObjFromSBIP", SALES, namespace, "de_DE", "region=North");
		} finally {
			amf.close();
		}
		String action = URLDecoder.decode(page.group(2), "UTF-8");
		// Reuses the action URL's query on the render URL and adds OK together with the chosen
		// folder and stored process.
		flexadmin.get(PortalServer.render("StoredProcessPortlet1") + "&" + action.substring(action.indexOf('?') + 1)
				+ "&_action=edit_ok&namespaceKeyPrefix=" + namespace + "&SelectedFolder=" + encode("/Shared Data/Stored Processes")
				+ "&SELECTED_FOLDER_ITEM=" + encode(SALES));

		String again = flexadmin.get(edit);
		// The next edit page hands the saved folder and prompts back to the client. The prompt
		// string is encoded twice, once as pairs and once as a single parameter, and startDate
		// appears with its default although the client set only region.
		assertTrue(again, again.contains("&amp;selectedFolder=%2FShared+Data%2FStored+Processes&amp;initialPromptValues="
				+ encode("region=North&startDate=" + encode("Jan 1, 2024")) + "&amp;"));
	}

	private static String encode(String value) {
		// The Charset overload throws no checked encoding exception.
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	// Through the web application, as admin (an editor of the instance's page).

	/** Chooses the Sales Report on the edit page of StoredProcessPortlet1, then OK with the fields; gives the edit page. */
	private static String chooseSalesAndSave(PortalServer.Client client, String fields) throws Exception {
		// The window id the portal gave this instance for this client.
		String window = PortalServer.windowId(client, "StoredProcessPortlet1");
		String edit = client.get(PortalServer.render("StoredProcessPortlet1") + "&sas.psc.pm=edit&sas.psc.windowid=" + window
				+ "&SELECTED_FOLDER_ITEM=" + URLEncoder.encode(SALES, "UTF-8"));
		ok(client, window, fields);
		return edit;
	}

	private static void ok(PortalServer.Client client, String window, String fields) throws Exception {
		// An accepted OK answers only with the re-render command and the switch back to view mode;
		// the namespace prefix is ns_ plus the window id plus an underscore.
		assertEquals("RE_RENDER_PORTLETS&sas.psc.pm=view", client.get(PortalServer.render("StoredProcessPortlet1")
				+ "&sas.psc.action=action&sas.psc.windowid=" + window + "&namespaceKeyPrefix=ns_" + window + "_&_action=edit_ok&"
				+ fields).trim());
	}

	/** The page in the first frame of the page whose source (under /Portal) the pattern's group catches. */
	private static String frame(PortalServer.Client client, String page, String pattern) throws Exception {
		Matcher m = Pattern.compile(pattern).matcher(page);
		assertTrue(page, m.find());
		// The page escapes & as &amp; inside the attribute, so this is undone before the URL is
		// requested.
		return client.get(m.group(1).replace("&amp;", "&"));
	}

	/** The view's inner page (view.jsp). */
	private static String viewPage(PortalServer.Client client) throws Exception {
		// The view page frames view.jsp through a single-quoted src under /Portal.
		return frame(client, client.get(PortalServer.render("StoredProcessPortlet1")), "src='http://localhost:\\d+/Portal([^']*)'");
	}

	@Test
	public void okOnTheEditPageOfANewSessionKeepsTheSavedStoredProcess() throws Exception {
		// The first session saves the Sales Report. A second, new session only renames on OK
		// without choosing anything, and a third must still show the Sales Report as chosen.
		chooseSalesAndSave(PortalServer.signIn("admin", "admin"), "PREF_PORTLET_TITLE=Sales");
		PortalServer.Client admin = PortalServer.signIn("admin", "admin");
		ok(admin, PortalServer.windowId(admin, "StoredProcessPortlet1"), "PREF_PORTLET_TITLE=Renamed");
		String edit = PortalServer.signIn("admin", "admin").get(PortalServer.render("StoredProcessPortlet1") + "&sas.psc.pm=edit");
		assertTrue(edit, edit.contains("<td>" + SALES + "</td>"));
	}

	@Test
	public void theViewPageHasTheTitleTheUserSaved() throws Exception {
		PortalServer.Client admin = PortalServer.signIn("admin", "admin");
		chooseSalesAndSave(admin, "PREF_PORTLET_TITLE=Quarterly%20sales");
		assertTrue(viewPage(admin).contains("<title>Quarterly sales</title>"));
	}

	/** The saved prompts go with the stored process's URL, fetched here through a proxy that answers with that URL. */
	@Test
	public void aFixedPromptIsNeitherOfferedNorSaved() throws Exception {
		PortalServer.Client admin = PortalServer.signIn("admin", "admin");
		String edit = chooseSalesAndSave(admin, "PREF_PORTLET_TITLE=Sales");
		// The fixed prompt, currency, gets no field on the edit page, while region does.
		assertTrue(edit, edit.contains("stpPrompt1_region") && !edit.contains("stpPrompt1_currency"));
		HttpServer proxy = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		proxy.createContext("/", exchange -> {
			byte[] body = exchange.getRequestURI().toString().getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		proxy.start();
		// These system properties affect every HttpURLConnection in the JVM, which is why finally
		// clears them.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
		try {
			// Unlike the view frame, the stpViewer frame uses a double-quoted src.
			String url = frame(admin, viewPage(admin), "src=\"http://localhost:\\d+/Portal([^\"]*stpViewer[^\"]*)\"");
			// region and startDate are sent with the content URL, while the fixed currency prompt
			// never is.
			assertTrue(url, url.contains("&region=") && url.contains("&startDate=") && !url.contains("currency"));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			proxy.stop(0);
		}
	}
}
