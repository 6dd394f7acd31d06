package com.ralnoro.portal.portletsJSR.flex.util;

import com.ralnoro.portal.portlet.toolkit.session.PortletSessionFacade;
import com.ralnoro.services.user.UserContextInterface;

import flex.messaging.FlexContext;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * What the Flex services know about the caller of the current remote call, read from its session
 * (for HTTP channels the HTTP session, which /authenticate and the portlet session link fill).
 */
public class FlexSessionHelper {

	/** Session attribute holding the signed-in user (set by PortletSecurityController). */
	private static final String USER_CONTEXT = "sasUserContext_s";

	/** Session attribute holding the portlet session facade. */
	private static final String SESSION_FACADE = "PORTLET_SESSION_FACADE";

	/**
	 * Stateless; every method reads the FlexContext of the current thread, so it gives answers
	 * only while a Flex message is being handled.
	 */
	private static final FlexSessionHelper INSTANCE = new FlexSessionHelper();

	public static FlexSessionHelper getInstance() {
		return INSTANCE;
	}

	/** The signed-in user, or null if the session has none. */
	public UserContextInterface getUserContext() {
		return (UserContextInterface) FlexContext.getFlexSession().getAttribute(USER_CONTEXT);
	}

	/** The portlet session facade, or null if no portlet has used the session yet. */
	public PortletSessionFacade getPortletSessionFacade() {
		return (PortletSessionFacade) FlexContext.getFlexSession().getAttribute(SESSION_FACADE);
	}

	/** The web application's root Spring context. */
	public ApplicationContext getApplicationContext() {
		// getRequiredWebApplicationContext throws IllegalStateException when no root context is
		// set up.
		return WebApplicationContextUtils.getRequiredWebApplicationContext(FlexContext.getServletContext());
	}
}
