<%@ page pageEncoding="UTF-8" import="javax.portlet.PortletSession" %>
<%@ taglib uri="http://java.sun.com/portlet" prefix="portlet" %>
<portlet:defineObjects/>
<%@ include file="/WEB-INF/jspf/escape.jspf" %>
<%
	PortletSession ps = renderRequest.getPortletSession();
	String dashboard = (String) ps.getAttribute("selectedDashboard");
%>
<% if (dashboard == null || dashboard.length() == 0) { %>
<p>No dashboard is selected. Choose one in the edit mode of this portlet.</p>
<% } else { %>
<iframe id="<portlet:namespace/>dashboard" src="<%= h(ps.getAttribute("bidURL")) %>"
	width="<%= h(ps.getAttribute("width")) %>" height="<%= h(ps.getAttribute("height")) %>"
	title="<%= h(ps.getAttribute("portletTitle")) %>" frameborder="0"></iframe>
<% } %>
