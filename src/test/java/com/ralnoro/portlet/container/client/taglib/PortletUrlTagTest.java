/*
 * Checks the JSP tags that write portlet URLs. ActionUrlTag and RenderUrlTag take the URL prefix,
 * window id and render state machine from request attributes and gather values from child
 * ParamTags. On the end tag they either write the URL to the page or store it under var. The
 * output is parsed back with UrlParser to check the request type, window id, window state and
 * parameters. The mode and state setters are checked against the render state machine and throw
 * JspException for an unsupported value or a clashing pair.
 */
package com.ralnoro.portlet.container.client.taglib;

import static org.junit.Assert.*;

import com.ralnoro.portlet.container.common.PortletRequestType;
import com.ralnoro.portlet.container.common.UrlParser;
import com.ralnoro.portlet.container.runtime.extensions.RenderStateMachine;

import java.util.List;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.jsp.JspException;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

public class PortletUrlTagTest {

	/** Supports view and edit, normal and maximized; edit is allowed only in the normal state. */
	private static final RenderStateMachine RULES = new RenderStateMachine() {
		public boolean isCombinationValid(PortletMode mode, WindowState state) {
			// Only edit together with maximized is refused.
			return !(mode.equals(PortletMode.EDIT) && state.equals(WindowState.MAXIMIZED));
		}

		public boolean isPortletModeSupported(PortletMode mode) {
			return mode.equals(PortletMode.VIEW) || mode.equals(PortletMode.EDIT);
		}

		public boolean isWindowStateSupported(WindowState state) {
			return state.equals(WindowState.NORMAL) || state.equals(WindowState.MAXIMIZED);
		}

		public List<String> getSupportedWindowStates() {
			return null;
		}

		public List<String> getSupportedPortletModes() {
			return null;
		}
	};

	private MockPageContext page;

	/** The request attributes the container's portlet request gives a JSP of window 42. */
	@Before
	public void setUp() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// The tags read these three attributes; parse below requires every URL to start with this
		// prefix.
		request.setAttribute("sas.p.urlprefix", "http://localhost:8080/Portal/page");
		request.setAttribute("sas.psc.windowid", "42");
		request.setAttribute("sas.psc.rsm", RULES);
		page = new MockPageContext(new MockServletContext(), request, new MockHttpServletResponse());
	}

	/**
	 * Page context first, then doStartTag, the order a JSP container uses.
	 */
	private <T extends PortletUrlTag> T start(T tag) throws JspException {
		tag.setPageContext(page);
		tag.doStartTag();
		return tag;
	}

	private void param(PortletUrlTag url, String name, String value) throws JspException {
		ParamTag param = new ParamTag();
		param.setPageContext(page);
		// The parent is the param's only link to the URL tag it adds to.
		param.setParent(url);
		param.setName(name);
		param.setValue(value);
		param.doStartTag();
		param.doEndTag();
	}

	private static UrlParser parse(String url) {
		assertTrue(url, url.startsWith("http://localhost:8080/Portal/page?"));
		// Keeps the text after the first '?', which is the part UrlParser reads.
		return new UrlParser(url.substring(url.indexOf('?') + 1));
	}

	@Test
	public void actionUrlIsWrittenWithItsParams() throws Exception {
		ActionUrlTag tag = start(new ActionUrlTag());
		param(tag, "city", "New York");
		// "a&b=c" holds query delimiters, so it must be encoded to come back as one value; both
		// "city" values come back in order.
		param(tag, "city", "a&b=c");
		param(tag, "page", "2");
		tag.doEndTag();
		UrlParser url = parse(page.getContentAsString());
		assertEquals(PortletRequestType.ACTION, PortletRequestType.fromString(url.getAction()));
		// The window id attribute "42" comes back as a Long.
		assertEquals(Long.valueOf(42), url.getWindowIdAsLong());
		assertArrayEquals(new String[] {"New York", "a&b=c"}, url.getRenderParams().get("city"));
		assertArrayEquals(new String[] {"2"}, url.getRenderParams().get("page"));
	}

	@Test
	public void renderUrlWithVarGoesToThePageAttribute() throws Exception {
		// The expression "${town}" below is evaluated against this page attribute, giving "Oslo".
		page.setAttribute("town", "Oslo");
		RenderUrlTag tag = new RenderUrlTag();
		tag.setPageContext(page);
		// With var set, the URL is stored as the page attribute "url" and nothing is written.
		tag.setVar("url");
		tag.setWindowState("maximized");
		tag.doStartTag();
		param(tag, "city", "${town}");
		tag.doEndTag();
		// Empty page output shows the URL was not written.
		assertEquals("", page.getContentAsString());
		UrlParser url = parse((String) page.getAttribute("url"));
		assertEquals(PortletRequestType.RENDER, PortletRequestType.fromString(url.getAction()));
		assertEquals(Long.valueOf(42), url.getWindowIdAsLong());
		assertTrue(UrlParser.doesWindowStateMatch(url, WindowState.MAXIMIZED));
		assertArrayEquals(new String[] {"Oslo"}, url.getRenderParams().get("city"));
	}

	@Test
	public void unsupportedOrClashingModeAndStateAreRefused() throws Exception {
		RenderUrlTag tag = start(new RenderUrlTag());
		try {
			// RULES supports only view and edit, so help is refused as soon as it is set.
			tag.setPortletMode("help");
			fail("unsupported mode taken");
		} catch (JspException expected) {
		}
		try {
			// RULES supports only normal and maximized.
			tag.setWindowState("minimized");
			fail("unsupported state taken");
		} catch (JspException expected) {
		}
		tag.setWindowState("maximized");
		try {
			// The state set just before is maximized, and edit with maximized is the one pair
			// RULES refuses.
			tag.setPortletMode("edit");
			fail("edit taken in a maximized window");
		} catch (JspException expected) {
		}
		// View is valid with maximized, so the URL is written carrying the mode as
		// sas.psc.pm=view.
		tag.setPortletMode("view");
		tag.doEndTag();
		assertTrue(page.getContentAsString().contains("sas.psc.pm=view"));
	}
}
