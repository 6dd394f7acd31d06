<%@ page pageEncoding="UTF-8" import="java.util.List,javax.portlet.PortletSession" %>
<%@ taglib uri="http://java.sun.com/portlet" prefix="portlet" %>
<portlet:defineObjects/>
<%@ include file="/WEB-INF/jspf/escape.jspf" %>
<%
	PortletSession ps = renderRequest.getPortletSession();
	String dashboard = (String) ps.getAttribute("selectedDashboard");
	Object selectedItem = ps.getAttribute("SELECTED_FOLDER_ITEM");
	List<?> items = (List<?>) renderRequest.getAttribute("rfsItems");
%>
<form method="post" action="<portlet:actionURL/>">
<table>
<tr>
	<td>Dashboard:</td>
	<td><%= dashboard == null || dashboard.length() == 0 ? "(none selected)" : h(dashboard) %></td>
</tr>
<tr>
	<td>Available dashboards:</td>
	<td>
		<ul>
<% for (Object item : items) { %>
			<li><a href="<portlet:renderURL><portlet:param name="SELECTED_FOLDER_ITEM" value="<%= (String) item %>"/></portlet:renderURL>"><%= item.equals(selectedItem) ? "<strong>" + h(item) + "</strong>" : h(item) %></a></li>
<% } %>
		</ul>
	</td>
</tr>
<tr>
	<td><label for="<portlet:namespace/>portletTitle">Title:</label></td>
	<td><input type="text" id="<portlet:namespace/>portletTitle" name="portletTitle" value="<%= h(ps.getAttribute("portletTitle")) %>"/></td>
</tr>
<tr>
	<td><label for="<portlet:namespace/>width">Width (pixels):</label></td>
	<td><input type="text" id="<portlet:namespace/>width" name="width" value="<%= h(ps.getAttribute("width")) %>"/></td>
</tr>
<tr>
	<td><label for="<portlet:namespace/>height">Height (pixels):</label></td>
	<td><input type="text" id="<portlet:namespace/>height" name="height" value="<%= h(ps.getAttribute("height")) %>"/></td>
</tr>
<tr>
	<td><label for="<portlet:namespace/>autoRefreshInterval">Refresh every (seconds, at least 30; empty for never):</label></td>
	<td><input type="text" id="<portlet:namespace/>autoRefreshInterval" name="autoRefreshInterval" value="<%= h(ps.getAttribute("autoRefreshInterval")) %>"/></td>
</tr>
</table>
<button type="submit" name="FORM_ACTION" value="UPDATE">OK</button>
<button type="submit" name="FORM_ACTION" value="RESET">Cancel</button>
<button type="submit" name="FORM_ACTION" value="clear_selection">Clear selection</button>
</form>
