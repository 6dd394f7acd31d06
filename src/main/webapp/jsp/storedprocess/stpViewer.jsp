<%@ page import="com.ralnoro.portal.portletsJSR.storedprocess.ContentStreamer,com.ralnoro.portal.portletsJSR.storedprocess.ContentStreamerOutput,com.ralnoro.portal.portletsJSR.storedprocess.NavigationBar,com.ralnoro.portal.portletsJSR.storedprocess.StoredProcessPortlet" %><%--
	Requested by the browser in the view's content frame, with parameter namespaceKeyPrefix: the
	output of the page the navigation bar is on (at first the stored process's own URL), fetched with
	the user's cookies. The last output is kept (CONTENT_CACHE, for the URL in streamerKey) until
	refresh or edit OK drops it. An HTML page gets a base element, so that its relative links point at
	where it came from.
--%><%
	String ns = request.getParameter("namespaceKeyPrefix");
	NavigationBar navBar = ns == null ? null : (NavigationBar) session.getAttribute(ns + StoredProcessPortlet.NAVIGATION_BAR);
	if (navBar == null) {
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
	} else {
		if (navBar.getCurrentUrl() == null) {
			navBar.navigateTo((String) session.getAttribute(ns + StoredProcessPortlet.ATTRIBUTE_STP_URL));
		}
		String url = navBar.getCurrentUrl();
		ContentStreamerOutput content = (ContentStreamerOutput) session.getAttribute(ns + StoredProcessPortlet.CONTENT_CACHE);
		if (content == null || !url.equals(session.getAttribute(ns + StoredProcessPortlet.ATTRIBUTE_STREAMER_KEY))) {
			content = new ContentStreamer(request.getLocale()).getContentStream(url, request);
			session.setAttribute(ns + StoredProcessPortlet.CONTENT_CACHE, content);
			session.setAttribute(ns + StoredProcessPortlet.ATTRIBUTE_STREAMER_KEY, url);
		}
		response.setContentType(content.getContentType());
		ServletOutputStream output = response.getOutputStream();
		if (content.getContentType().startsWith("text/html")) {
			output.write(("<base href=\"" + url.replace("&", "&amp;").replace("\"", "&quot;") + "\">").getBytes("ISO-8859-1"));
		}
		content.getStreamOutput().writeTo(output);
	}
%>