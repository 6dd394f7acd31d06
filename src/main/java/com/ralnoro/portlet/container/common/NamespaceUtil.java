package com.ralnoro.portlet.container.common;

/**
 * Window-scoped names: <code>javax.portlet.p.&lt;window id&gt;&lt;separator&gt;&lt;name&gt;</code>,
 * as for portlet-scope attributes in JSR-168 (separator '?'); parameters use '.'.
 */
public final class NamespaceUtil {

	private static final String PREFIX = "javax.portlet.p.";

	private NamespaceUtil() {
	}

	/**
	 * Scopes the name to the window. With keepEncoded a name already scoped to this window is
	 * returned as it is.
	 */
	public static String encode(long id, String name, char separator, boolean keepEncoded) {
		if (keepEncoded && verify(id, name, separator)) {
			return name;
		}
		// Without keepEncoded, a name that is already scoped is scoped a second time.
		return PREFIX + id + separator + name;
	}

	/** True if the name is scoped to the given window with the given separator. */
	public static boolean verify(long id, String name, char separator) {
		return name.startsWith(PREFIX + id + separator);
	}

	/** True if the name is scoped to some window. */
	public static boolean isPortletScope(String name) {
		return name.startsWith(PREFIX);
	}

	/** The plain name of a name scoped to the given window; any other name is returned as it is. */
	public static String decode(String name, long id) {
		String head = PREFIX + id;
		// The digit check keeps window 4 from matching a name of window 42: for id 4,
		// "javax.portlet.p.42?x" is returned unchanged.
		if (name.length() > head.length() && name.startsWith(head) && !Character.isDigit(name.charAt(head.length()))) {
			// The +1 skips the separator, whichever character it is.
			return name.substring(head.length() + 1);
		}
		return name;
	}
}
