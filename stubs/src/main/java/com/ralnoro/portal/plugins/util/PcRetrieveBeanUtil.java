// Stand-in for the portal's PcRetrieveBeanUtil: looks up the persistenceManager bean in the root Spring context.
package com.ralnoro.portal.plugins.util;

import com.ralnoro.portal.persistence.PersistenceManager;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.support.WebApplicationContextUtils;

public final class PcRetrieveBeanUtil {

	private PcRetrieveBeanUtil() {
	}

	public static PersistenceManager getPersistenceManager(HttpServletRequest request) {
		return WebApplicationContextUtils.getRequiredWebApplicationContext(request.getServletContext())
				.getBean("persistenceManager", PersistenceManager.class);
	}
}
