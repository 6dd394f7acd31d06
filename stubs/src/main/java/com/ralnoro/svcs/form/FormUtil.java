// Stand-in for the forms framework's FormUtil: the context a prompt form is built in.
package com.ralnoro.svcs.form;

import com.ralnoro.services.user.UserContextInterface;

import java.util.HashMap;
import java.util.Map;

public final class FormUtil {

	private FormUtil() {
	}

	/** A new, changeable map with entries "locale" (the locale text) and "user" (the user id). */
	public static Map<String, Object> createContext(String localeStr, UserContextInterface userContext) {
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("locale", localeStr);
		context.put("user", userContext.getResolvedUserId());
		return context;
	}
}
