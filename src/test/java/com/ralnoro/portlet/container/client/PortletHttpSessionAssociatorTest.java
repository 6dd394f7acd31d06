/*
 * Follows one linked pair of HTTP sessions through its life. init registers an originating session
 * that carries the client id attribute, and processDirectRequest pairs a target session with it
 * through that client id, copying the origin's attributes across. A replaced attribute passed to
 * the listener is mirrored into the target. Invalidating the target clears the link, and
 * invalidating the origin removes both servlet-context entries: the one under the client id and
 * the one under the origin's session id.
 */
package com.ralnoro.portlet.container.client;

import static org.junit.Assert.*;

import javax.servlet.http.HttpSessionBindingEvent;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

public class PortletHttpSessionAssociatorTest {

	/** The mock sessions do not call the attribute listener, so the test calls it as the container would. */
	@Test
	public void aLinkedSessionFollowsTheOriginatingSessionUntilEitherEnds() {
		MockServletContext context = new MockServletContext();
		MockHttpSession origin = new MockHttpSession(context);
		// The value "client1" is what processDirectRequest is later given to find this origin.
		origin.setAttribute("sas.portlet.container.client.id", "client1");
		origin.setAttribute("colour", "blue");
		PortletHttpSessionAssociator.init(origin);
		MockHttpSession target = new MockHttpSession(context);
		PortletHttpSessionAssociator.processDirectRequest(target, "client1");
		assertEquals("blue", target.getAttribute("colour"));

		origin.setAttribute("colour", "red");
		// The event carries the old value "blue", yet the target must end up with "red", the value
		// now in the origin.
		new PortletHttpSessionAttributeListener().attributeReplaced(new HttpSessionBindingEvent(origin, "colour", "blue"));
		assertEquals("red", target.getAttribute("colour"));

		target.invalidate();
		// The origin's associator still exists but no longer points at the ended target.
		assertNull(PortletHttpSessionAssociator.getPortletHttpSessionAssociator(origin).getTargetSession());

		origin.invalidate();
		assertNull(context.getAttribute("client1"));
		assertNull(context.getAttribute(origin.getId()));
	}
}
