/*
 * Checks how portlet sessions from SessionFactoryImpl scope attribute names. Portlet-scope names
 * belong to one window: windows 1 and 12 of client c1 get sessions from one factory but each sees
 * only its own "color", both without and with an HTTP session behind them. Application scope is
 * shared between the windows. With strict scoping off, an application-scope name also reads back
 * through portlet scope; with it on, it does not.
 */
package com.ralnoro.portlet.container.client.impl;

import static javax.portlet.PortletSession.APPLICATION_SCOPE;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import javax.portlet.PortletContext;
import javax.portlet.PortletSession;
import javax.servlet.http.HttpSession;

import org.junit.Test;
import org.springframework.mock.web.MockServletContext;
import org.springframework.mock.web.portlet.MockPortletContext;

public class PortletSessionImplTest {

	private final PortletContext ctx = new MockPortletContext();

	private SessionFactoryImpl factory(boolean strict) {
		// 1800 is the factory's session timeout in seconds; strict turns strict scoping on, as the
		// second test shows.
		return new SessionFactoryImpl(1800, strict, new MockServletContext());
	}

	/** Windows 1 and 12 of one client, one request after the other, as the container asks for them. */
	private void assertEachWindowKeepsItsOwnNames(SessionFactoryImpl factory, HttpSession http) {
		PortletSession w1 = factory.getSession("c1", 1L, ctx, http, true);
		w1.setAttribute("color", "red");
		w1.setAttribute("theme", "dark", APPLICATION_SCOPE);
		assertNull(w1.getAttribute("color", APPLICATION_SCOPE));

		// Window 12's id begins with window 1's digits, so these checks would also catch names
		// leaking between windows by id prefix.
		PortletSession w12 = factory.getSession("c1", 12L, ctx, http, true);
		assertNull(w12.getAttribute("color"));
		w12.setAttribute("color", "blue");
		assertEquals("dark", w12.getAttribute("theme", APPLICATION_SCOPE));

		w1 = factory.getSession("c1", 1L, ctx, http, true);
		assertEquals("red", w1.getAttribute("color"));
		// Only window 1's own portlet-scope name is listed, not the application-scope "theme" and
		// not window 12's "color".
		assertEquals(Arrays.asList("color"), Collections.list(w1.getAttributeNames()));
		assertTrue(Collections.list(w1.getAttributeNames(APPLICATION_SCOPE)).contains("theme"));
		// Removing window 1's "color" must leave window 12's value, checked below.
		w1.removeAttribute("color");
		assertNull(w1.getAttribute("color"));

		w12 = factory.getSession("c1", 12L, ctx, http, true);
		assertEquals("blue", w12.getAttribute("color"));
	}

	@Test
	public void portletScopeNamesBelongToOneWindow() {
		// Once with no HTTP session and once with a fresh one, idle for 0 seconds.
		assertEachWindowKeepsItsOwnNames(factory(false), null);
		assertEachWindowKeepsItsOwnNames(factory(false), SessionFactoryImplTest.httpSession(0));
	}

	@Test
	public void applicationNamesShowInPortletScopeOnlyWithoutStrictScoping() {
		for (boolean strict : new boolean[] {false, true}) {
			PortletSession session = factory(strict).getSession("c1", 1L, ctx, SessionFactoryImplTest.httpSession(0), true);
			session.setAttribute("theme", "dark", APPLICATION_SCOPE);
			// Without strict scoping, the portlet-scope read falls back to the application value
			// "dark"; with strict scoping it gives null.
			assertEquals(strict ? null : "dark", session.getAttribute("theme"));
		}
	}
}
