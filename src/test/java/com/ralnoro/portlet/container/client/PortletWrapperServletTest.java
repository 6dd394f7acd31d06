/*
 * Checks that PortletWrapperServlet.service refuses a request unless both the portlet request and
 * the portlet response attributes are set. Each of the three pairs with a null must raise
 * ServletException with the message "Invalid Request".
 */
package com.ralnoro.portlet.container.client;

import static org.junit.Assert.*;

import javax.servlet.ServletException;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;

public class PortletWrapperServletTest {

	@Test
	public void aRequestWithoutTheContainersPortletRequestAndResponseIsRefused() throws Exception {
		// Both missing, response only missing, request only missing.
		Object[][] attributes = {{null, null}, {new MockRenderRequest(), null}, {null, new MockRenderResponse()}};
		for (Object[] pair : attributes) {
			MockHttpServletRequest request = new MockHttpServletRequest();
			request.setAttribute("javax.portlet.request", pair[0]);
			request.setAttribute("javax.portlet.response", pair[1]);
			try {
				new PortletWrapperServlet().service(request, new MockHttpServletResponse());
				fail("request served without the container's attributes");
			} catch (ServletException expected) {
				assertEquals("Invalid Request", expected.getMessage());
			}
			// The refusal must happen before any HTTP session is created; getSession(false) gives
			// null only when none was made.
			assertNull(request.getSession(false));
		}
	}
}
