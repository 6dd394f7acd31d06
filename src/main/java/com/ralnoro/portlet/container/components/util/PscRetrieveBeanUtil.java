/*
 * Looks up container beans by fixed name and type in the Spring root application context of the
 * given servlet context; each public getter goes through the one generic lookup below.
 */
package com.ralnoro.portlet.container.components.util;

import com.ralnoro.portlet.container.components.invocation.PortletInvoker;
import com.ralnoro.portlet.container.components.invocation.PortletWindowFactory;
import com.ralnoro.portlet.container.runtime.extensions.RenderStateMachine;

import javax.servlet.ServletContext;

import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Fetches the container's beans from the web application's Spring root context.
 */
public final class PscRetrieveBeanUtil {

	private PscRetrieveBeanUtil() {
	}

	/** Bean "portletInvoker". */
	public static PortletInvoker getPortletInvoker(ServletContext context) {
		return getBean(context, "portletInvoker", PortletInvoker.class);
	}

	/** Bean "portletWindowFactory". */
	public static PortletWindowFactory getPortletWindowFactory(ServletContext context) {
		return getBean(context, "portletWindowFactory", PortletWindowFactory.class);
	}

	/** Bean "renderStateMachine". */
	public static RenderStateMachine getRenderStateMachine(ServletContext context) {
		return getBean(context, "renderStateMachine", RenderStateMachine.class);
	}

	private static <T> T getBean(ServletContext context, String name, Class<T> type) {
		// getRequiredWebApplicationContext throws IllegalStateException when no root context is
		// registered, and getBean throws when no bean has that name or it is not of the asked
		// type, so callers get an exception rather than null.
		return WebApplicationContextUtils.getRequiredWebApplicationContext(context).getBean(name, type);
	}
}
