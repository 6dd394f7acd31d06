package com.ralnoro.portal.portletsJSR.storedprocess;

import javax.portlet.PortletSession;

/**
 * Helpers of the stored process portlet and its pages.
 * <p>
 * A namespaced attribute lives in the application scope of the portlet session, that is the HTTP
 * session, under the response namespace followed by the name. The pages the browser requests
 * directly get the namespace as parameter namespaceKeyPrefix and read the attribute with
 * session.getAttribute(namespace + name).
 */
public final class STPHelper {

	/**
	 * No instances; the class holds static helpers only.
	 */
	private STPHelper() {
	}

	public static Object getAttrWithNamespace(PortletSession session, String namespace, String name) {
		return session.getAttribute(namespace + name, PortletSession.APPLICATION_SCOPE);
	}

	public static void setAttrWithNamespace(PortletSession session, String namespace, String name, Object value) {
		session.setAttribute(namespace + name, value, PortletSession.APPLICATION_SCOPE);
	}

	public static void removeAttrWithNamespace(PortletSession session, String namespace, String name) {
		session.removeAttribute(namespace + name, PortletSession.APPLICATION_SCOPE);
	}

	/** Adds "name=value" (already encoded) to the URL's query. */
	public static String addParam(String url, String nameEqualsValue) {
		// For example, "x/do" plus "a=1" gives "x/do?a=1", and adding "b=2" then gives
		// "x/do?a=1&b=2".
		return url + (url.indexOf('?') < 0 ? "?" : "&") + nameEqualsValue;
	}

	/** Adds the parameter to the URL's query; name and value must already be encoded. */
	public static String addParam(String url, String name, String value) {
		return addParam(url, name + "=" + value);
	}

	/**
	 * A script that defines functionName(padding): it sets the height of the iframe frameName to the
	 * given height in pixels or, when height is null, to the height of the page in it plus padding.
	 * A width, when not null, is set as well.
	 */
	public static String printFrameResizeJavaScriptFunction(String functionName, String frameName, String width, String height) {
		// frameName, width and height go into single-quoted script strings as they are, so they
		// must not contain a single quote.
		StringBuilder script = new StringBuilder();
		script.append("<script type=\"text/javascript\">\n");
		script.append("function ").append(functionName).append("(padding) {\n");
		script.append("  var frame = document.getElementById('").append(frameName).append("');\n");
		script.append("  if (!frame) { return; }\n");
		if (width != null) {
			script.append("  frame.style.width = '").append(width).append("px';\n");
		}
		if (height != null) {
			script.append("  frame.style.height = '").append(height).append("px';\n");
		} else {
			// Browsers refuse access to a frame's document from another origin. The error is
			// swallowed and the height is left unchanged.
			script.append("  try {\n");
			script.append("    var body = frame.contentWindow.document.body;\n");
			script.append("    frame.style.height = (body.scrollHeight + padding) + 'px';\n");
			script.append("  } catch (e) { }\n");
		}
		script.append("}\n");
		script.append("</script>\n");
		return script.toString();
	}

	/** The call of a function written by printFrameResizeJavaScriptFunction, e.g. for an onload attribute. */
	public static String printFrameResizeJavaScriptCall(String functionName, int padding) {
		// For example, ("ns_resize", 20) gives "ns_resize(20);".
		return functionName + "(" + padding + ");";
	}
}
