<%@ page pageEncoding="UTF-8" import="java.util.List,javax.portlet.PortletSession,com.ralnoro.portal.portletsJSR.common.BasePortlet,com.ralnoro.portal.portletsJSR.storedprocess.StoredProcessPortlet,com.ralnoro.portal.portletsJSR.util.PortletHelper,com.ralnoro.portal.portlet.toolkit.rfs.PortletRfsSession,com.ralnoro.prompts.components.webapp.visuals.PromptPropertiesPanel" %>
<%@ taglib uri="http://java.sun.com/portlet" prefix="portlet" %>
<portlet:defineObjects/>
<%@ include file="/WEB-INF/jspf/escape.jspf" %>
<%
	PortletSession ps = renderRequest.getPortletSession();
	Object selectedItem = ps.getAttribute(PortletRfsSession.SELECTED_FOLDER_ITEM);
	List<?> items = (List<?>) renderRequest.getAttribute(PortletRfsSession.ITEMS);
	String panelKey = (String) ps.getAttribute(StoredProcessPortlet.PROMPTS_KEY);
	PromptPropertiesPanel panel = panelKey == null ? null
			: (PromptPropertiesPanel) ps.getAttribute(panelKey, PortletSession.APPLICATION_SCOPE);
%>
<form method="post" action="<portlet:actionURL/>">
<%-- The namespace of the view (response.getNamespace()), under which the view keeps its navigation and content. --%>
<input type="hidden" name="namespaceKeyPrefix" value="<%= h(renderResponse.getNamespace()) %>"/>
<table>
<tr>
	<td>Stored process:</td>
	<td><%= selectedItem == null || selectedItem.equals("") ? "(none selected)" : h(selectedItem) %></td>
</tr>
<tr>
	<td>Available stored processes:</td>
	<td>
		<ul>
<% for (Object item : items) { %>
			<li><a href="<portlet:renderURL><portlet:param name="SELECTED_FOLDER_ITEM" value="<%= (String) item %>"/></portlet:renderURL>"><%= item.equals(selectedItem) ? "<strong>" + h(item) + "</strong>" : h(item) %></a></li>
<% } %>
		</ul>
	</td>
</tr>
<% if (panel != null) { %>
<tr>
	<td>Prompts:</td>
	<td><%= panel.getHtml(panelKey) %></td>
</tr>
<% } %>
<tr>
	<td><label for="<portlet:namespace/>title">Title:</label></td>
	<td><input type="text" id="<portlet:namespace/>title" name="<%= StoredProcessPortlet.PREF_PORTLET_TITLE %>"
		value="<%= h(ps.getAttribute(StoredProcessPortlet.PREF_PORTLET_TITLE)) %>" <%= PortletHelper.getTitleDisabled(ps) %>/></td>
</tr>
<tr>
	<td><label for="<portlet:namespace/>height">Height (pixels; 0 fits the content):</label></td>
	<td><input type="text" id="<portlet:namespace/>height" name="<%= BasePortlet.PREF_PORTLET_HEIGHT %>"
		value="<%= h(ps.getAttribute(BasePortlet.PREF_PORTLET_HEIGHT)) %>"/></td>
</tr>
</table>
<button type="submit" name="_action" value="edit_ok">OK</button>
<button type="submit" name="_action" value="edit_cancel">Cancel</button>
<button type="submit" name="_action" value="clear_selection">Clear selection</button>
</form>
