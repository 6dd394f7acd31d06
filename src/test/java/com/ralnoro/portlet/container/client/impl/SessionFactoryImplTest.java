/*
 * Checks SessionFactoryImpl's portlet sessions, of which there is one per client id, stored in the
 * HTTP session under "javax.portlet.session". With create false, a session is given back only
 * while its HTTP session has not timed out. The reaper ends sessions idle past their timeout, and
 * a session made with no HTTP session moves into the first one supplied. invalidateSession ends
 * both the portlet session and its HTTP session. httpSession fakes idle time by overriding
 * getLastAccessedTime.
 */
package com.ralnoro.portlet.container.client.impl;

import static org.junit.Assert.*;

import javax.portlet.PortletContext;
import javax.portlet.PortletSession;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.mock.web.portlet.MockPortletContext;

public class SessionFactoryImplTest {

	private final PortletContext ctx = new MockPortletContext();
	/**
	 * 1800-second timeout, strict scoping off.
	 */
	private final SessionFactoryImpl factory = new SessionFactoryImpl(1800, false, new MockServletContext());

	/** A web app session with the usual 30 minute timeout, last used the given number of seconds ago. */
	static MockHttpSession httpSession(final long idleSeconds) {
		MockHttpSession session = new MockHttpSession() {
			@Override
			public long getLastAccessedTime() {
				// Computed on every call, so httpSession(7200) always looks two hours idle, well
				// past its 1800-second limit.
				return System.currentTimeMillis() - idleSeconds * 1000;
			}
		};
		session.setMaxInactiveInterval(1800);
		return session;
	}

	@Test
	public void eachClientIdHasOnePortletSession() {
		MockHttpSession http = httpSession(0);
		PortletSession first = factory.getSession("c1", 1L, ctx, http, true);
		// A second window id of the same client gives the same object.
		assertSame(first, factory.getSession("c1", 2L, ctx, http, true));
		assertSame(first, http.getAttribute("javax.portlet.session"));
		assertNotSame(first, factory.getSession("c2", 1L, ctx, httpSession(0), true));
		// With create false and no session yet for c3, the result is null.
		assertNull(factory.getSession("c3", 1L, ctx, httpSession(0), false));
	}

	@Test
	public void withoutCreateASessionIsGivenOnlyWhileItHasNotTimedOut() {
		PortletSession recent = factory.getSession("c1", 1L, ctx, httpSession(60), true);
		// 60 seconds idle out of 1800 is still live, so it is found with no HTTP session given and
		// create false.
		assertSame(recent, factory.getSession("c1", 1L, ctx, null, false));
		factory.getSession("c2", 1L, ctx, httpSession(7200), true);
		// 7200 is more than 1800, so the timed-out session is not handed out.
		assertNull(factory.getSession("c2", 1L, ctx, null, false));
		MockHttpSession neverTimesOut = httpSession(7200);
		// -1 means the session never times out, so even 7200 idle seconds count as live.
		neverTimesOut.setMaxInactiveInterval(-1);
		PortletSession linked = factory.getSession("c3", 1L, ctx, neverTimesOut, true);
		assertSame(linked, factory.getSession("c3", 1L, ctx, null, false));
	}

	@Test
	public void theReaperEndsOnlySessionsIdleLongerThanTheirTimeout() {
		PortletSession idle = factory.getSession("c1", 1L, ctx, null, true);
		((PortletSessionImpl) idle).setLastAccessedTime(System.currentTimeMillis() - 7200 * 1000L);
		PortletSession recent = factory.getSession("c2", 1L, ctx, null, true);
		MockHttpSession neverTimesOut = httpSession(7200);
		neverTimesOut.setMaxInactiveInterval(-1);
		factory.getSession("c3", 1L, ctx, neverTimesOut, true);
		// SessionReaper is an inner class, so it is built through the factory instance and run
		// once here.
		factory.new SessionReaper().run();
		// c1 was ended, so create true yields a new object.
		assertNotSame(idle, factory.getSession("c1", 1L, ctx, null, true));
		assertSame(recent, factory.getSession("c2", 1L, ctx, null, false));
		// An HTTP session with no timeout must be left valid.
		assertFalse(neverTimesOut.isInvalid());
	}

	@Test
	public void aSessionMadeBeforeAnyHttpSessionMovesIntoTheFirstOne() {
		// MessageDispatcher delivers messages with no HttpSession at hand.
		PortletSession early = factory.getSession("c1", 1L, ctx, null, true);
		early.setAttribute("inbox", "hello");
		early.setAttribute("theme", "dark", PortletSession.APPLICATION_SCOPE);
		MockHttpSession http = httpSession(0);
		assertSame(early, factory.getSession("c1", 1L, ctx, http, false));
		// Portlet-scope names move to the HTTP session under "javax.portlet.p." plus the window id
		// plus "?". For window 1 and "inbox" that gives "javax.portlet.p.1?inbox", while
		// application-scope names keep their plain name.
		assertEquals("hello", http.getAttribute("javax.portlet.p.1?inbox"));
		assertEquals("dark", http.getAttribute("theme"));
		assertEquals("hello", early.getAttribute("inbox"));
		http.setAttribute("theme", "light");
		// After the move, application scope reads through to the HTTP session, so a value set
		// there directly shows in the portlet session.
		assertEquals("light", early.getAttribute("theme", PortletSession.APPLICATION_SCOPE));
	}

	@Test
	public void invalidateSessionEndsThePortletSessionAndItsHttpSession() {
		MockHttpSession http = httpSession(0);
		PortletSession bound = factory.getSession("c1", 1L, ctx, http, true);
		// Only the client id is needed to end the session.
		factory.invalidateSession("c1");
		assertTrue(http.isInvalid());
		try {
			// The old object must refuse use with IllegalStateException.
			bound.getAttribute("x");
			fail("invalidated session still in use");
		} catch (IllegalStateException expected) {
		}
		assertNotSame(bound, factory.getSession("c1", 1L, ctx, httpSession(0), true));
	}
}
