<%@ page pageEncoding="UTF-8" import="java.util.ResourceBundle,com.ralnoro.portlet.container.common.NamespaceUtil,com.ralnoro.portal.portletsJSR.storedprocess.NavigationBar,com.ralnoro.portal.portletsJSR.storedprocess.STPHelper,com.ralnoro.portal.portletsJSR.storedprocess.StoredProcessPortlet" %>
<%--
	Requested by the browser in the portlet's frame, with parameter namespaceKeyPrefix: the navigation
	bar and a frame showing the stored process's output through the stored process viewer page.
--%>
<%@ include file="/WEB-INF/jspf/escape.jspf" %>
<%
	String ns = request.getParameter("namespaceKeyPrefix");
	NavigationBar navBar = ns == null ? null : (NavigationBar) session.getAttribute(ns + StoredProcessPortlet.NAVIGATION_BAR);
	if (navBar == null) {
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
		return;
	}
	ResourceBundle rb = (ResourceBundle) session.getAttribute(ns + StoredProcessPortlet.ATTRIBUTE_RESOURCE_BUNDLE);
	// The title the portlet put in its portlet session: portlet scope of the window "ns_<window id>_" names.
	String title = (String) session.getAttribute(NamespaceUtil.encode(Long.parseLong(ns.substring(3, ns.length() - 1)),
		StoredProcessPortlet.PREF_PORTLET_TITLE, '?', false));
	String frameName = (String) session.getAttribute(ns + StoredProcessPortlet.ATTRIBUTE_STP_FRAME_NAME);
	String frameReplacementUrl = (String) session.getAttribute(ns + StoredProcessPortlet.ATTRIBUTE_FRAME_REPLACEMENT_URL);
	String resize = ns + "_innerIFrameResize";
	String followLinks = ns + "_followLinks";
	String[][] buttons = {
		{ StoredProcessPortlet.ATTRIBUTE_HOME_URL, "home" },
		{ StoredProcessPortlet.ATTRIBUTE_BACK_URL, "back" },
		{ StoredProcessPortlet.ATTRIBUTE_FORWARD_URL, "forward" },
		{ StoredProcessPortlet.ATTRIBUTE_REFRESH_URL, "refresh" } };
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%= h(title) %></title>
<%= STPHelper.printFrameResizeJavaScriptFunction(resize, frameName, null, null) %>
<script type="text/javascript">
/* Sends the links of the shown page through the frame viewer, so that the navigation bar records them. */
function <%= followLinks %>() {
  try {
    var links = document.getElementById('<%= frameName %>').contentWindow.document.links;
    for (var i = 0; i < links.length; i++) {
      if (links[i].protocol == 'http:' || links[i].protocol == 'https:') {
        links[i].href = '<%= frameReplacementUrl %>&url=' + encodeURIComponent(links[i].href);
      }
    }
  } catch (e) { }
  if (parent && parent.<%= ns %>_outerIFrameResize) {
    parent.<%= ns %>_outerIFrameResize(20);
  }
}
</script>
</head>
<body style="margin: 0">
<div>
<% for (String[] button : buttons) { %>
	<a href="<%= h(session.getAttribute(ns + button[0])) %>" target="_parent"><img
		src="<%= h(navBar.getImagePath() + button[1] + ".svg") %>" alt="<%= h(rb.getString("nav." + button[1])) %>"
		title="<%= h(rb.getString("nav." + button[1])) %>" width="16" height="16" style="border: 0"/></a>
<% } %>
</div>
<iframe id="<%= frameName %>" name="<%= frameName %>" width="100%" frameborder="0"
	src="<%= h(session.getAttribute(ns + StoredProcessPortlet.ATTRIBUTE_STP_VIEWER_URL)) %>"
	onload="<%= STPHelper.printFrameResizeJavaScriptCall(resize, 20) %> <%= followLinks %>();"></iframe>
</body>
</html>
