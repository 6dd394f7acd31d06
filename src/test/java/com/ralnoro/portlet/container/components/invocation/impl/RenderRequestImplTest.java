/*
 * Checks that a render request reports the content type of the underlying HTTP request until a
 * content type is set on it, and after that the set value is read back. The Registration proxy
 * answers every call with "Portal". The window proxy answers every call with that registration.
 */
package com.ralnoro.portlet.container.components.invocation.impl;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.ralnoro.portlet.container.components.invocation.PortletWindow;
import com.ralnoro.portlet.container.components.registration.Registration;
import com.ralnoro.webapp.components.Logger;

public class RenderRequestImplTest {

	@Test
	public void theContentTypeSetForThePortletIsReadBack() throws Exception {
		final Registration registration = (Registration) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {Registration.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return "Portal";
					}
				});
		PortletWindow window = (PortletWindow) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {PortletWindow.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return registration;
					}
				});
		MockHttpServletRequest http = new MockHttpServletRequest();
		http.setContentType("application/x-www-form-urlencoded");
		// The "text/html" argument is not what getContentType starts with; the test expects the
		// HTTP request's form type first.
		RenderRequestImpl request = new RenderRequestImpl(null, new Logger(), null, null, http, window,
				"http://localhost:8080/Portal/page", "text/html", "client", false);
		assertEquals("application/x-www-form-urlencoded", request.getContentType());
		// From here on the set value replaces the HTTP request's type for reads.
		request.setContentType("text/xml");
		assertEquals("text/xml", request.getContentType());
	}
}
