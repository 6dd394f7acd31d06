/*
 * Looks up two objects that the portal keeps in the HTTP session under fixed attribute names and
 * casts them to their types. The request overloads call getSession(), which creates a session when
 * there is none, so they then return null rather than failing. A value of some other type stored
 * under the same name throws ClassCastException.
 */
package com.ralnoro.portlet.util;

import com.ralnoro.portal.persistence.SessionHandle;
import com.ralnoro.services.user.UserContextInterface;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Reads the signed-in user and the persistence session handle from the HTTP session (attributes
 * sasUserContext_s and com.ralnoro.portal.persistence.SessionHandle).
 */
public final class SessionUtil {

	private static final String USER_CONTEXT = "sasUserContext_s";
	private static final String SESSION_HANDLE = "com.ralnoro.portal.persistence.SessionHandle";

	private SessionUtil() {
	}

	public static UserContextInterface getUserContext(HttpServletRequest request) {
		return getUserContext(request.getSession());
	}

	public static UserContextInterface getUserContext(HttpSession session) {
		return (UserContextInterface) session.getAttribute(USER_CONTEXT);
	}

	public static SessionHandle getSessionHandle(HttpServletRequest request) {
		return getSessionHandle(request.getSession());
	}

	public static SessionHandle getSessionHandle(HttpSession session) {
		return (SessionHandle) session.getAttribute(SESSION_HANDLE);
	}
}
