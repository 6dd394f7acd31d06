// Stand-in for the portlet toolkit's PortletSessionFacadeImpl: one facade per HTTP session over the user context stored at sign-in.
package com.ralnoro.portal.portlet.toolkit.session.impl;

import com.ralnoro.portal.PortalContent;
import com.ralnoro.portal.portlet.toolkit.session.PortletSessionFacade;
import com.ralnoro.preferences.SASProfileInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.logging.LocalLogger;
import com.ralnoro.services.logging.LoggerInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;

public class PortletSessionFacadeImpl implements PortletSessionFacade {

	/** Application-scope session attribute that holds the facade (also read from the HTTP session by the Flex services). */
	private static final String FACADE_KEY = "PORTLET_SESSION_FACADE";

	/** Session and request attribute holding the signed-in user (set by PortletSecurityController and the container). */
	private static final String USER_CONTEXT_KEY = "sasUserContext_s";

	/** Request attribute and parameter that link a directly requested page to the portlet session. */
	private static final String CLIENT_ID_KEY = "sas.portlet.container.client.id";

	private UserContextInterface _userContext;

	private String _baseUrl;

	/** Permissions trees by object path (see getPermissionsTreeForSBIP). */
	private final Map<String, FolderInterface> _permissionsTrees = new ConcurrentHashMap<String, FolderInterface>();

	public static PortletSessionFacade getSessionFacade(PortletRequest request) {
		PortletSessionFacadeImpl facade = (PortletSessionFacadeImpl) getSessionFacade(request.getPortletSession());
		Object userContext = request.getAttribute(USER_CONTEXT_KEY);
		if (userContext != null) {
			facade._userContext = (UserContextInterface) userContext;
		}
		facade._baseUrl = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
				+ request.getContextPath();
		return facade;
	}

	public static PortletSessionFacade getSessionFacade(PortletSession session) {
		PortletSessionFacadeImpl facade = (PortletSessionFacadeImpl) session.getAttribute(FACADE_KEY,
				PortletSession.APPLICATION_SCOPE);
		if (facade == null) {
			facade = new PortletSessionFacadeImpl();
			session.setAttribute(FACADE_KEY, facade, PortletSession.APPLICATION_SCOPE);
		}
		Object userContext = session.getAttribute(USER_CONTEXT_KEY, PortletSession.APPLICATION_SCOPE);
		if (userContext != null) {
			facade._userContext = (UserContextInterface) userContext;
		}
		return facade;
	}

	/** Sign-in is shared by the browser (HTTP Basic), so the URL needs no single sign-on token. */
	public String getSSOUrl(String url) {
		return url;
	}

	public UserContextInterface getUserContext() {
		return _userContext;
	}

	public LoggerInterface getUserLogger() {
		return new LocalLogger();
	}

	public String getStpPromptEncoding() {
		return "UTF-8";
	}

	public boolean useIFrame() {
		return false;
	}

	public String getPorletBaseUrl() {
		return _baseUrl;
	}

	public String getDirectRequestParam(PortletRequest request) {
		Object clientId = request.getAttribute(CLIENT_ID_KEY);
		if (clientId == null) {
			return null;
		}
		try {
			return CLIENT_ID_KEY + "=" + URLEncoder.encode(clientId.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean useHTMLforPortletRendering_EditMode_StoredProcess(SASProfileInterface profile) {
		return useHTMLforPortletRendering("edit", "storedprocess", profile);
	}

	/** Every page is HTML unless the data file gives the signed-in user Flex pages (user.<id>.flexPages=true). */
	public boolean useHTMLforPortletRendering(String mode, String portletKind, SASProfileInterface profile) {
		return !Boolean.parseBoolean(PortalContent.get().getProperty("user." + _userContext.getResolvedUserId() + ".flexPages"));
	}

	public boolean isPortletTitleEditable() {
		return true;
	}

	public FolderInterface getPermissionsTreeForSBIP(String path) {
		return _permissionsTrees.get(path);
	}

	public void setPermissionsTreeForSBIP(String path, FolderInterface permissionsTree) {
		_permissionsTrees.put(path, permissionsTree);
	}
}
