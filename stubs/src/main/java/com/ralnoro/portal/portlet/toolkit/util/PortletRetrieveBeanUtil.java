// Stand-in for the portlet toolkit's PortletRetrieveBeanUtil: looks up a bean in the root Spring context of the portlet's web application.
package com.ralnoro.portal.portlet.toolkit.util;

import javax.portlet.PortletRequest;

import org.springframework.web.portlet.context.PortletApplicationContextUtils;

public final class PortletRetrieveBeanUtil {

	private PortletRetrieveBeanUtil() {
	}

	public static Object getBean(String beanName, PortletRequest request) {
		return PortletApplicationContextUtils
				.getRequiredWebApplicationContext(request.getPortletSession().getPortletContext())
				.getBean(beanName);
	}
}
