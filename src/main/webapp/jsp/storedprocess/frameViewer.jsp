<%@ page import="com.ralnoro.portal.portletsJSR.storedprocess.NavigationBar,com.ralnoro.portal.portletsJSR.storedprocess.StoredProcessPortlet" %><%--
	Requested by the browser in the view's content frame, with parameters namespaceKeyPrefix and url
	(a link followed in the shown page): moves the navigation bar to url, then shows it through the
	stored process viewer page.
--%><%
	String ns = request.getParameter("namespaceKeyPrefix");
	String url = request.getParameter("url");
	NavigationBar navBar = ns == null ? null : (NavigationBar) session.getAttribute(ns + StoredProcessPortlet.NAVIGATION_BAR);
	if (navBar == null || url == null) {
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
	} else {
		navBar.navigateTo(url);
		response.sendRedirect((String) session.getAttribute(ns + StoredProcessPortlet.ATTRIBUTE_STP_VIEWER_URL));
	}
%>