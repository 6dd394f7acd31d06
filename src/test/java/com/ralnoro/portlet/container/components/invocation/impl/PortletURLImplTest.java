/*
 * Builds portlet URLs with PortletURLImpl and reads them back with UrlParser to check the round
 * trip. setUp makes a PortletRequest proxy that forwards calls to a mock HTTP request holding the
 * URL prefix and window id attributes. It also makes a PortletWindow proxy whose validity check is
 * backed by a render state machine loaded from the webapp's config file. The tests check that the
 * action type, window id, window state, mode and namespaced parameters survive encoding, that
 * setting a parameter again replaces its values, and that an unknown window state is refused.
 */
package com.ralnoro.portlet.container.components.invocation.impl;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;
import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

import com.ralnoro.portal.data.model.PortletRenderState;
import com.ralnoro.portlet.container.common.NamespaceUtil;
import com.ralnoro.portlet.container.common.PortletRequestType;
import com.ralnoro.portlet.container.common.UrlParser;
import com.ralnoro.portlet.container.common.impl.RenderStateMachineImpl;
import com.ralnoro.portlet.container.components.invocation.PortletWindow;

public class PortletURLImplTest {

	/**
	 * Used as the window id attribute, as the render state id, and as the namespace that
	 * NamespaceUtil.encode puts on parameter names.
	 */
	private static final long WINDOW_ID = 42L;

	private PortletRequest request;
	private PortletWindow window;

	@Before
	public void setUp() {
		// The portlet request answers the container attributes the way BasePortletRequestImpl does.
		final MockHttpServletRequest http = new MockHttpServletRequest();
		// The prefix already holds a query with pageId=3, so the built URL goes on with '&' and
		// the parser returns pageId among the render parameters.
		http.setAttribute("sas.p.urlprefix", "http://localhost:8080/Portal/page?pageId=3");
		http.setAttribute("sas.psc.windowid", String.valueOf(WINDOW_ID));
		request = (PortletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {PortletRequest.class, HttpServletRequest.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						// Forwards each call to the method of the same name and parameter types on
						// the mock; a PortletRequest method with no such counterpart fails with
						// NoSuchMethodException.
						return HttpServletRequest.class.getMethod(method.getName(), method.getParameterTypes()).invoke(http, args);
					}
				});

		final RenderStateMachineImpl machine = new RenderStateMachineImpl();
		machine.setServletContext(new MockServletContext("src/main/webapp", new FileSystemResourceLoader()));
		machine.setConfigFile("/WEB-INF/render-state-machine.xml");
		// The machine is configured before init, and the window's isCombinationValid answers from
		// it, so which states are accepted follows that config file.
		machine.init();
		final PortletRenderState renderState = new PortletRenderState();
		renderState.setId(WINDOW_ID);
		window = (PortletWindow) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {PortletWindow.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						if (name.equals("getRenderState"))
							return renderState;
						if (name.equals("getWindowState"))
							return WindowState.NORMAL;
						if (name.equals("getPortletMode"))
							return PortletMode.VIEW;
						if (name.equals("isCombinationValid"))
							return machine.isCombinationValid((PortletMode) args[0], (WindowState) args[1]);
						// Any other window method fails the test, so PortletURLImpl must get by
						// with these four calls.
						throw new UnsupportedOperationException(name);
					}
				});
	}

	@Test
	public void builtUrlIsReadBackWithStateAndWindowScopedParameters() throws Exception {
		PortletURLImpl url = new PortletURLImpl(request, window, "unused", PortletRequestType.ACTION);
		// Four render parameters are expected at the end: pageId from the prefix, plus page, city
		// and tags, each namespaced with the window id.
		url.setParameters(Collections.singletonMap("page", new String[] {"2"}));
		url.setWindowState(WindowState.MAXIMIZED);
		url.setParameter("city", "New York");
		// Values holding '+', '&' and '=' must come back intact, so UrlParser has to undo the URL
		// encoding.
		url.setParameter("tags", new String[] {"C++", "a&b=c"});

		String text = url.toString();
		assertTrue(text, text.startsWith("http://localhost:8080/Portal/page?pageId=3&"));
		// The mode was never set on the URL, so view comes from the window.
		assertTrue(text, text.contains("&sas.psc.pm=view"));

		UrlParser parser = new UrlParser(text.substring(text.indexOf('?') + 1));
		assertEquals(PortletRequestType.ACTION, PortletRequestType.fromString(parser.getAction()));
		assertEquals(Long.valueOf(WINDOW_ID), parser.getWindowIdAsLong());
		assertTrue(UrlParser.doesWindowStateMatch(parser, WindowState.MAXIMIZED));
		assertFalse(UrlParser.doesWindowStateMatch(parser, WindowState.NORMAL));

		Map<String, String[]> params = parser.getRenderParams();
		assertEquals(4, params.size());
		assertArrayEquals(new String[] {"3"}, params.get("pageId"));
		assertArrayEquals(new String[] {"2"}, params.get(NamespaceUtil.encode(WINDOW_ID, "page", '.', false)));
		assertArrayEquals(new String[] {"New York"}, params.get(NamespaceUtil.encode(WINDOW_ID, "city", '.', false)));
		assertArrayEquals(new String[] {"C++", "a&b=c"}, params.get(NamespaceUtil.encode(WINDOW_ID, "tags", '.', false)));
	}

	@Test
	public void aParameterSetAgainReplacesItsValues() throws Exception {
		PortletURLImpl url = new PortletURLImpl(request, window, "unused", PortletRequestType.RENDER);
		url.setParameter("city", "Paris");
		url.setParameter("city", "Rome");
		url.setParameter("tags", new String[] {"a", "b"});
		// The single value replaces both earlier ones rather than being appended to them.
		url.setParameter("tags", new String[] {"c"});
		String text = url.toString();
		Map<String, String[]> params = new UrlParser(text.substring(text.indexOf('?') + 1)).getRenderParams();
		assertArrayEquals(new String[] {"Rome"}, params.get(NamespaceUtil.encode(WINDOW_ID, "city", '.', false)));
		assertArrayEquals(new String[] {"c"}, params.get(NamespaceUtil.encode(WINDOW_ID, "tags", '.', false)));
	}

	@Test(expected = WindowStateException.class)
	public void windowStateOutsideTheStateMachineIsRefused() throws Exception {
		// Expected to fail because the window's check against the state machine rejects "solo"
		// together with the view mode.
		new PortletURLImpl(request, window, "unused", PortletRequestType.RENDER).setWindowState(new WindowState("solo"));
	}

}
