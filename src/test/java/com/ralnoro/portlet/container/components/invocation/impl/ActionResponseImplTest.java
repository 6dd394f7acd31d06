/*
 * Checks that an action response passes on only redirects that stay within the portlet's context.
 * A Registration proxy answers every call with "/Portal". A PortletWindow proxy records the
 * argument of setRedirectLocation in the redirect field and answers every call with that
 * registration. An off-site URL must raise IllegalArgumentException and leave redirect null, while
 * a relative path and an absolute localhost URL reach the window unchanged.
 */
package com.ralnoro.portlet.container.components.invocation.impl;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.portlet.MockActionRequest;

import com.ralnoro.portlet.container.components.invocation.PortletWindow;
import com.ralnoro.portlet.container.components.registration.Registration;
import com.ralnoro.webapp.components.Logger;

public class ActionResponseImplTest {

	/**
	 * Written only by the window proxy, so it stays null until the response hands a redirect to
	 * the window.
	 */
	private String redirect;

	@Test
	public void aRedirectStaysInThePortletsContext() throws Exception {
		final Registration registration = (Registration) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {Registration.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return "/Portal";
					}
				});
		PortletWindow window = (PortletWindow) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {PortletWindow.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("setRedirectLocation"))
							redirect = (String) args[0];
						return registration;
					}
				});
		ActionResponseImpl response = new ActionResponseImpl(null, new Logger(), new MockActionRequest(), null, null,
				new MockHttpServletResponse(), window, "http://localhost:8080/Portal/page");
		try {
			response.sendRedirect("http://www.example.com/Portal/help.html");
			fail("a redirect to another site was taken");
		} catch (IllegalArgumentException expected) {
		}
		assertNull(redirect);
		response.sendRedirect("/Portal/jsp/dashboard/help.jsp");
		assertEquals("/Portal/jsp/dashboard/help.jsp", redirect);
		// Accepted although its port 80 differs from the 8080 of the page URL given to the
		// constructor.
		response.sendRedirect("http://localhost:80/Portal/jsp/dashboard/help.jsp");
		assertEquals("http://localhost:80/Portal/jsp/dashboard/help.jsp", redirect);
	}
}
