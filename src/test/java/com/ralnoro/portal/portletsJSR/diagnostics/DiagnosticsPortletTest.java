/*
 * Tests the diagnostics portlet in two ways. Some call it directly, with Spring's mock portlet
 * objects and a static application context that holds local service beans. Others go through the
 * running web application with PortalServer. The direct tests render a mode and then inspect the
 * attributes the portlet leaves in the portlet session, while the web tests check the rendered
 * HTML. setUp builds a new context, session service and portlet for each test, and tearDown clears
 * the Spring Security context that render fills.
 */
package com.ralnoro.portal.portletsJSR.diagnostics;

import static org.junit.Assert.*;

import com.ralnoro.portal.portlet.toolkit.services.PortletPlatformServices;
import com.ralnoro.portal.portletsJSR.common.BasePortlet;
import com.ralnoro.portlet.remote.jsr168.PortalServer;
import com.ralnoro.services.session.LocalSessionService;
import com.ralnoro.services.user.LocalUserContext;
import com.ralnoro.svcs.authorization.client.AuthorizationService;
import com.ralnoro.svcs.config.client.LocalConfigurationService;
import com.ralnoro.svcs.directives.client.LocalDirectiveService;
import com.ralnoro.svcs.mail.client.LocalMailService;
import com.ralnoro.svcs.server.client.LocalServerStatusService;
import com.ralnoro.svcs.validation.client.LocalSystemValidationService;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.portlet.PortletMode;
import javax.portlet.PortletSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

public class DiagnosticsPortletTest {

	private MockPortletContext portletContext;

	/**
	 * The same instance is passed to PortletPlatformServices, so the sessions that render opens
	 * are the ones the portlet sees.
	 */
	private LocalSessionService sessions;

	private DiagnosticsPortlet portlet;

	@Before
	public void setUp() throws Exception {
		sessions = new LocalSessionService();
		StaticWebApplicationContext root = new StaticWebApplicationContext();
		// Each service is registered by class, so the context creates it. The bean names come back
		// as keys of the serviceStatus map, which viewShowsAnAdministratorTheRuntime checks for
		// mailService and configurationService.
		root.registerSingleton("systemValidationService", LocalSystemValidationService.class);
		root.registerSingleton("serverStatusService", LocalServerStatusService.class);
		root.registerSingleton("authorizationService", AuthorizationService.class);
		root.registerSingleton("configurationService", LocalConfigurationService.class);
		root.registerSingleton("directiveService", LocalDirectiveService.class);
		root.registerSingleton("mailService", LocalMailService.class);
		// Registered as a ready instance because it takes constructor arguments. Its user
		// portalContainer is the first row of systemTable later on.
		root.getBeanFactory().registerSingleton("portletPlatformServices", new PortletPlatformServices(sessions, null, null,
				new LocalUserContext("portalContainer", Arrays.asList("SASAdministrators")), null));
		// The context must be refreshed before it can hand out its beans.
		root.refresh();
		portletContext = new MockPortletContext();
		// Stored under the root-context attribute, where a web application keeps its root context.
		portletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, root);
		MockPortletConfig config = new MockPortletConfig(portletContext, "DiagnosticsPortlet");
		config.addInitParameter("viewHTMLPage", "/jsp/diagnostics/view.jsp");
		config.addInitParameter("editHTMLPage", "/jsp/diagnostics/edit.jsp");
		// The bundle is tied to a fresh mock request's default locale, which is the locale each
		// render request in this test has.
		config.setResourceBundle(new MockRenderRequest().getLocale(),
				ResourceBundle.getBundle("com.ralnoro.portal.portletsJSR.diagnostics.res.Resources"));
		portlet = new DiagnosticsPortlet();
		// init runs only once the config holds its init parameters and bundle.
		portlet.init(config);
	}

	@After
	public void tearDown() {
		// Spring Security keeps the authentication per thread by default, so without this one
		// test's user would carry into the next test.
		SecurityContextHolder.clearContext();
	}

	/** Signs the user in (Spring Security and platform session) and renders the mode. */
	private MockRenderRequest render(PortletMode mode, String user, String... groups) throws Exception {
		SecurityContextHolder.getContext().setAuthentication(
				new UsernamePasswordAuthenticationToken(user, null, AuthorityUtils.createAuthorityList(groups)));
		LocalUserContext userContext = new LocalUserContext(user, Arrays.asList(groups));
		sessions.newSessionContext(userContext);
		MockRenderRequest request = new MockRenderRequest(portletContext);
		request.setPortletMode(mode);
		// The attribute name SessionUtil reads, here put on the request instead of the session.
		request.setAttribute("sasUserContext_s", userContext);
		MockRenderResponse response = new MockRenderResponse();
		portlet.render(request, response);
		// Every render checks the title from the resource bundle and the JSP chosen by init
		// parameter. VIEW includes viewHTMLPage, and every other mode includes editHTMLPage.
		assertEquals("Diagnostics", response.getTitle());
		assertEquals(mode == PortletMode.VIEW ? "/jsp/diagnostics/view.jsp" : "/jsp/diagnostics/edit.jsp",
				response.getIncludedUrl());
		// Returned so that callers can read the portlet session the render filled.
		return request;
	}

	@Test
	public void viewShowsAnAdministratorTheRuntime() throws Exception {
		PortletSession ps = render(PortletMode.VIEW, "admin", "SASAdministrators", "PortalUsers").getPortletSession();

		// VERIFIED_ADMIN is stored as the string true, not as a Boolean.
		assertEquals("true", ps.getAttribute(DiagnosticsPortlet.VERIFIED_ADMIN));
		assertEquals("admin", ps.getAttribute(DiagnosticsPortlet.SESS_USERNAME));
		assertEquals("Portal Administrator", ps.getAttribute(DiagnosticsPortlet.SESS_USERDISPLAYNAME));
		assertEquals(System.getProperty("java.version"), ps.getAttribute(DiagnosticsPortlet.INFO_JVM_VERSION));
		assertEquals(70000001, ps.getAttribute("site_num"));
		// The days until expiry are recomputed from the same properties file, so the assertion
		// keeps holding as the current day changes.
		LocalDate expires = LocalDate.parse(PropertiesLoaderUtils.loadAllProperties("portal-content.properties")
				.getProperty("product.000.expires"));
		assertEquals(String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), expires)),
				ps.getAttribute("base_sas_expires_in_days"));

		String[][] users = (String[][]) ps.getAttribute("userTable");
		// The session service is new for each test and render opened one session for admin, so the
		// table has exactly one row.
		assertEquals(1, users.length);
		assertEquals(Arrays.asList("admin", "admin", "admin@localhost"), Arrays.asList(users[0]).subList(0, 3));
		// The fifth column joins the user's groups with <BR>.
		assertEquals("SASAdministrators<BR>PortalUsers", users[0][4]);
		String[][] systemUsers = (String[][]) ps.getAttribute("systemTable");
		assertEquals("portalContainer", systemUsers[0][0]);

		// Only the first four columns are compared: logical name, server name, port and host.
		String[][] servers = (String[][]) ps.getAttribute("serverStatus");
		// Its process column depends on whether port 8561 answers on this machine (aServerWhosePortAcceptsAConnection...).
		assertEquals(Arrays.asList("Logical Metadata Server", "Metadata Server", "8561", "localhost"),
				Arrays.asList(servers[0]).subList(0, 4));

		// Needed because the session attribute comes back as Object, and the cast to a generic map
		// is unchecked.
		@SuppressWarnings("unchecked")
		Map<String, String[][]> beans = (Map<String, String[][]>) ps.getAttribute("serviceStatus");
		// Each service maps to rows of label and value pairs.
		assertArrayEquals(new String[][] { { "Mail server", "smtp://localhost:25" } }, beans.get("mailService"));
		assertEquals("localhost", beans.get("configurationService")[0][1]);

		assertTrue(Arrays.asList((String[]) ps.getAttribute("swComponentNames")).contains("Portal"));
		// The details attribute is named from swComponentDetails_, then the component, then the
		// detail group.
		assertArrayEquals(new String[][] { { "hostName", "localhost" }, { "port", "8080" }, { "service", "HTTP" } },
				(String[][]) ps.getAttribute("swComponentDetails_Portal_TCPIPConnection"));
	}

	/**
	 * Through the web application: the servers' ports point at a socket this test listens on and at one it has
	 * closed (system properties server.<n>.port replace the data file's ports, so that no fixed port is needed).
	 */
	@Test
	public void aServerWhosePortAcceptsAConnectionShowsAProcess() throws Exception {
		// Port 0 lets the system pick a free port.
		try (ServerSocket listening = new ServerSocket(0)) {
			int closed;
			// This socket is closed at the end of the block, which leaves a port number that
			// refuses connections.
			try (ServerSocket socket = new ServerSocket(0)) {
				closed = socket.getLocalPort();
			}
			// Set before the request so the running application reads them. The assertions below
			// tie server.1 to the Metadata Server and server.2 to the Stored Process Server.
			System.setProperty("server.1.port", String.valueOf(closed));
			System.setProperty("server.2.port", String.valueOf(listening.getLocalPort()));
			String view = PortalServer.signIn("admin", "admin").get(PortalServer.render("DiagnosticsPortlet1"));
			assertTrue(view, view.contains("<td>Metadata Server</td><td>" + closed + "</td><td>localhost</td><td>No processes</td>"));
			assertTrue(view, view.contains("<td>Stored Process Server</td><td>" + listening.getLocalPort()
					+ "</td><td>localhost</td><td>Process owner: sassrv<br />Accepting connections on localhost:"
					+ listening.getLocalPort() + "<br />Started at "));
		} finally {
			// Cleared in finally so that later tests read the data file's ports again, even when
			// an assertion fails.
			System.clearProperty("server.1.port");
			System.clearProperty("server.2.port");
		}
	}

	@Test
	public void viewShowsAnOrdinaryUserNeitherAdminRightsNorServers() throws Exception {
		PortletSession ps = render(PortletMode.VIEW, "user", "PortalUsers").getPortletSession();

		assertEquals("false", ps.getAttribute(DiagnosticsPortlet.VERIFIED_ADMIN));
		// Null rather than an empty table: for a non-administrator the server list never goes into
		// the session.
		assertNull(ps.getAttribute("serverStatus"));
	}

	@Test
	public void editOkSavesTitleAndHeightCancelSavesNothing() throws Exception {
		// Renders edit mode first so that the user is signed in before the actions run.
		render(PortletMode.EDIT, "admin", "SASAdministrators");

		MockActionRequest ok = new MockActionRequest(portletContext);
		ok.setParameter(DiagnosticsPortlet.PARAM_ACTION, DiagnosticsPortlet.ACTION_EDIT_OK);
		ok.setParameter(BasePortlet.PREF_PORTLET_TITLE, "Runtime");
		// A blank height leads to 300 in the stored preferences, as the assertion below shows.
		ok.setParameter(BasePortlet.PREF_PORTLET_HEIGHT, " ");
		MockActionResponse okResponse = new MockActionResponse();
		portlet.processAction(ok, okResponse);
		assertEquals(PortletMode.VIEW, okResponse.getPortletMode());
		assertEquals("Runtime", ok.getPreferences().getValue("portletTitle", null));
		assertEquals("300", ok.getPreferences().getValue(BasePortlet.PREF_PORTLET_HEIGHT, null));
		// The title is also copied into the portlet session under the same name.
		assertEquals("Runtime", ok.getPortletSession().getAttribute(BasePortlet.PREF_PORTLET_TITLE));

		// A new mock request comes with fresh preferences, so a null title afterward shows that
		// cancel stored nothing.
		MockActionRequest cancel = new MockActionRequest(portletContext);
		cancel.setParameter(DiagnosticsPortlet.PARAM_ACTION, DiagnosticsPortlet.ACTION_EDIT_CANCEL);
		cancel.setParameter(BasePortlet.PREF_PORTLET_TITLE, "Other");
		MockActionResponse cancelResponse = new MockActionResponse();
		portlet.processAction(cancel, cancelResponse);
		assertEquals(PortletMode.VIEW, cancelResponse.getPortletMode());
		assertNull(cancel.getPreferences().getValue("portletTitle", null));
	}

	/** The users table gives the sign-in day in the request's locale (DATE9, e.g. 12déc.2026). */
	@Test
	public void everyRenderOfASessionIsInTheBrowsersLocale() throws Exception {
		PortalServer.Client admin = PortalServer.signIn("admin", "admin");
		// Today's date formatted with day, French month abbreviation and year, the form the users
		// table is expected to show.
		String today = "<td>" + new SimpleDateFormat("ddMMMyyyy", Locale.FRANCE).format(new Date()) + "</td>";
		// The header sets the browser locale for this request only.
		String first = admin.get(PortalServer.render("DiagnosticsPortlet1"), "Accept-Language", "fr-FR");
		assertTrue(first, first.contains(today));
		// past the portlet's expiration-cache, so that it renders again
		Thread.sleep(5500);
		// The second render must still follow the request's locale and not one kept from the first
		// render.
		String second = admin.get(PortalServer.render("DiagnosticsPortlet1"), "Accept-Language", "fr-FR");
		assertTrue(second, second.contains(today));
	}

	/**
	 * flexadmin works with Flex pages in the locale of the data file (de_DE). The first render of a session comes before
	 * its session facade, so it goes by the browser (LocaleEnvironmentWrapper).
	 */
	@Test
	public void theFlexAdministratorsViewIsTheFlexPageInTheLocaleOfTheDataFile() throws Exception {
		PortalServer.Client flexadmin = PortalServer.signIn("flexadmin", "flexadmin");
		// Rendering another portlet first means the diagnostics render below is not the first
		// render of the session.
		flexadmin.get(PortalServer.render("DashboardPortlet1"));
		String view = flexadmin.get(PortalServer.render("DiagnosticsPortlet1"), "Accept-Language", "fr-FR");
		assertTrue(view, view.contains("/Portal/flex/DiagnosticsPortlet.swf\" width=\"100%\" height=\"300\">"));
		// The locale parameter is de_DE even though the request asked for fr-FR.
		assertTrue(view, view.contains("value=\"mode=view&amp;namespace=ns_") && view.contains("&amp;title=Diagnostics&amp;height=300&amp;locale=de_DE&amp;")
				&& view.contains("%2FPortal%2Fmessagebroker%2Famf\"/>"));
	}
}
