/*
 * Exercises the diagnostics service directly, building it each time with a caller name, groups and
 * a Spring context that holds only the beans that test needs. One test checks the admin decision
 * by group. One runs the sign-in check against an in-memory Spring Security provider and a local
 * session store, and one runs the multicast check on a free port where nobody sends. One asks for
 * product information from a validation service that knows no licence. The sign-in and multicast
 * tests also check that nothing is left behind: no open session and no live listener thread.
 */
package com.ralnoro.portal.portletsJSR.services.flex;

import static org.junit.Assert.*;

import com.ralnoro.portal.portlet.toolkit.services.PortletPlatformServices;
import com.ralnoro.services.session.LocalSessionService;
import com.ralnoro.services.user.LocalUserContext;
import com.ralnoro.services.user.LocalUserService;
import com.ralnoro.svcs.validation.client.LocalSystemValidationService;

import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Properties;

import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;

public class DiagnosticsPortletServiceFlexTest {

	/**
	 * Builds the service for a caller with the given name and groups, with the third constructor
	 * argument left null and the locale fixed to US English.
	 */
	private static DiagnosticsPortletServiceFlex service(StaticApplicationContext context, String user, String... groups) {
		return new DiagnosticsPortletServiceFlex(new LocalUserContext(user, Arrays.asList(groups)), context, null,
				Locale.US);
	}

	@Test
	public void administratorsAreFoundByGroupOrAdministratorRole() throws Exception {
		StaticApplicationContext context = new StaticApplicationContext();
		// Membership in one admin group is enough, even though user a also belongs to the ordinary
		// users group.
		assertTrue(service(context, "a", "PortalUsers", "SASAdministrators").isAdmin());
		// The portal administrators group counts on its own, without the other admin group.
		assertTrue(service(context, "b", "PortalAdministrators").isAdmin());
		// A caller with only the ordinary users group gets false.
		assertFalse(service(context, "d", "PortalUsers").isAdmin());
	}

	@Test
	public void signInTestBuildsEveryLocalSessionAndLeavesNoneOpen() throws Exception {
		// One user with password secret and the admin authority; the DAO provider below checks
		// passwords against this in-memory store.
		InMemoryUserDetailsManager users = new InMemoryUserDetailsManager(new Properties());
		users.createUser(User.withUsername("admin").password("secret").authorities("SASAdministrators").build());
		DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
		provider.setUserDetailsService(users);
		LocalSessionService sessions = new LocalSessionService();
		StaticApplicationContext context = new StaticApplicationContext();
		// The test keeps its own reference to the session store, so after each run it can check
		// that no session is left in it.
		context.getBeanFactory().registerSingleton("portletPlatformServices", new PortletPlatformServices(sessions,
				new LocalUserService(new ProviderManager(Collections.<AuthenticationProvider>singletonList(provider))),
				null, null, null));
		// A StaticApplicationContext must be refreshed before it hands out its beans.
		context.refresh();
		DiagnosticsPortletServiceFlex service = service(context, "admin", "SASAdministrators");

		// The last argument, a string, is the number of sessions to build; the report has one
		// timing line per session.
		String report = service.testCreatingLocalUserContexts("admin", "secret", "", "4");
		assertTrue(report, report.contains("Every local session was built."));
		// Splitting on the phrase gives one piece more than it has occurrences: four timing lines
		// give five pieces, hence the minus one.
		assertEquals(4, report.split("Building a local session took").length - 1);
		// An empty summary means every session that was built was closed again.
		assertTrue(sessions.getSummaryData(null).isEmpty());

		// With a wrong password the report carries the provider's error text, and again no session
		// stays open.
		report = service.testCreatingLocalUserContexts("admin", "wrong", "", "4");
		assertTrue(report, report.contains("Bad credentials"));
		assertTrue(sessions.getSummaryData(null).isEmpty());
	}

	/** A test that receives nothing fails and leaves no listener behind. */
	@Test
	public void multicastTestWithoutAMessageFailsAndStopsListening() throws Exception {
		DiagnosticsPortletServiceFlex service = service(new StaticApplicationContext(), "admin", "SASAdministrators");
		int port;
		// Binding to port 0 and closing at once yields a port that was free a moment ago, so no
		// message can arrive on it.
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}

		// Loopback unicast address: the report must say nothing came and must not claim the run
		// finished.
		String report = service.testMulticast("127.0.0.1", String.valueOf(port));
		assertTrue(report, report.contains("No message came") && !report.contains("finished"));

		report = service.testMulticast("230.0.0.1", String.valueOf(port));
		assertTrue(report, report.contains("No message came"));
		// Each listener thread still around gets five seconds to end, so the test fails if one
		// stays blocked on its socket.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof DiagnosticsPortletServiceFlex.ThreadRunner) {
				t.join(5000);
				assertFalse(t.isAlive());
			}
		}
	}

	@Test
	public void productWithoutLicenceIsReportedNotLicensed() throws Exception {
		StaticApplicationContext context = new StaticApplicationContext();
		context.registerSingleton("systemValidationService", LocalSystemValidationService.class);
		context.refresh();

		// Three slots: null here, then the licence status, then a second status that does not
		// apply without a licence.
		assertArrayEquals(new Object[] { null, "Not licensed", "Not applicable" },
				service(context, "admin", "SASAdministrators").checkProductInformation("PRODNUM123 SAS/Example"));
	}
}
