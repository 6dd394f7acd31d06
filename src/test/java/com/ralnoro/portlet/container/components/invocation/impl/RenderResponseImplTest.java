/*
 * Checks that a render response refuses a writer until a content type is set, and then keeps text
 * written through separate getWriter calls in its cached bytes.
 */
package com.ralnoro.portlet.container.components.invocation.impl;

import static org.junit.Assert.*;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.portlet.MockRenderRequest;

import com.ralnoro.webapp.components.Logger;

public class RenderResponseImplTest {

	@Test
	public void textWrittenBeforeAnIncludedJspAsksForTheWriterIsKept() throws Exception {
		RenderResponseImpl response = new RenderResponseImpl(null, new Logger(), new MockRenderRequest(), null, null,
				new MockHttpServletResponse(), null, "http://localhost:8080/Portal/page");
		try {
			response.getWriter();
			fail("a writer was given before the content type was set");
		} catch (IllegalStateException expected) {
		}
		response.setContentType("text/html; charset=UTF-8");
		response.getWriter().print("<p>portlet</p>");
		response.getWriter().print("<p>jsp</p>");
		// Both fragments appear in order, so a second getWriter call must not drop what the first
		// wrote; UTF-8 matches the charset set above.
		assertEquals("<p>portlet</p><p>jsp</p>", new String(response.getCachedResponse(), "UTF-8"));
	}
}
