<%@ page pageEncoding="UTF-8" import="javax.portlet.PortletSession,com.ralnoro.portal.portletsJSR.common.BasePortlet,com.ralnoro.portal.portletsJSR.diagnostics.DiagnosticsPortlet" %>
<%@ taglib uri="http://java.sun.com/portlet" prefix="portlet" %>
<portlet:defineObjects/>
<%@ include file="/WEB-INF/jspf/escape.jspf" %>
<%
	PortletSession ps = renderRequest.getPortletSession();
	String height = renderRequest.getPreferences().getValue(BasePortlet.PREF_PORTLET_HEIGHT, DiagnosticsPortlet.DEFAULT_PORTLET_HEIGHT);
%>
<form method="post" action="<portlet:actionURL/>">
<table>
<tr>
	<td><label for="<portlet:namespace/>title">Title:</label></td>
	<td><input type="text" id="<portlet:namespace/>title" name="<%= BasePortlet.PREF_PORTLET_TITLE %>" value="<%= h(ps.getAttribute(BasePortlet.PREF_PORTLET_TITLE)) %>"/></td>
</tr>
<tr>
	<td><label for="<portlet:namespace/>height">Height (pixels):</label></td>
	<td><input type="text" id="<portlet:namespace/>height" name="<%= BasePortlet.PREF_PORTLET_HEIGHT %>" value="<%= h(height) %>"/></td>
</tr>
</table>
<button type="submit" name="<%= DiagnosticsPortlet.PARAM_ACTION %>" value="<%= DiagnosticsPortlet.ACTION_EDIT_OK %>">OK</button>
<button type="submit" name="<%= DiagnosticsPortlet.PARAM_ACTION %>" value="<%= DiagnosticsPortlet.ACTION_EDIT_CANCEL %>">Cancel</button>
</form>
