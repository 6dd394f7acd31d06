<%@ page pageEncoding="UTF-8" import="java.util.Map,javax.portlet.PortletSession" %>
<%@ taglib uri="http://java.sun.com/portlet" prefix="portlet" %>
<portlet:defineObjects/>
<%@ include file="/WEB-INF/jspf/escape.jspf" %>
<%!
	/** Writes the rows; the cells are escaped unless the service made them HTML already. */
	static void rows(javax.servlet.jsp.JspWriter out, String[][] rows, boolean cellsAreHtml) throws java.io.IOException {
		for (String[] row : rows) {
			out.print("<tr>");
			for (String cell : row) {
				out.print("<td>" + (cellsAreHtml ? cell : h(cell)) + "</td>");
			}
			out.println("</tr>");
		}
	}
%>
<%
	PortletSession ps = renderRequest.getPortletSession();
	String height = renderRequest.getPreferences().getValue("PREF_PORTLET_HEIGHT", null);
%>
<h3><%= h(ps.getAttribute("PREF_PORTLET_TITLE")) %></h3>
<div<%= height == null ? "" : " style=\"height: " + h(height) + "px; overflow: auto\"" %>>
<p>Signed in as <%= h(ps.getAttribute("SESS_USERDISPLAYNAME")) %> (<%= h(ps.getAttribute("SESS_USERNAME")) %>).</p>
<% if (!"true".equals(ps.getAttribute("_verifiedAdmin"))) { %>
<p>Only administrators can see the diagnostics.</p>
<% } else { %>
<h4>Runtime</h4>
<table>
<tr><td>Java version</td><td><%= h(ps.getAttribute("jvm_ver")) %></td></tr>
<tr><td>Site</td><td><%= h(ps.getAttribute("site_name")) %> (<%= h(ps.getAttribute("site_num")) %>)</td></tr>
<tr><td>Days until the Base SAS licence expires</td><td><%= h(ps.getAttribute("base_sas_expires_in_days")) %></td></tr>
<tr><td>Your session started</td><td><%= h(ps.getAttribute("startup_date")) %></td></tr>
</table>

<h4>Users signed in</h4>
<table border="1">
<tr><th>Id</th><th>Name</th><th>E-mail</th><th>Signed in</th><th>Groups</th></tr>
<% rows(out, (String[][]) ps.getAttribute("userTable"), true); %>
</table>

<h4>System users signed in</h4>
<table border="1">
<tr><th>Id</th><th>Name</th><th>E-mail</th><th>Signed in</th><th>Groups</th></tr>
<% rows(out, (String[][]) ps.getAttribute("systemTable"), true); %>
</table>

<h4>Servers</h4>
<% String[][] servers = (String[][]) ps.getAttribute("serverStatus"); %>
<% if (servers == null) { %>
<p>You may not see the status of the servers.</p>
<% } else { %>
<table border="1">
<tr><th>Logical server</th><th>Server</th><th>Port</th><th>Hosts</th><th>Status</th></tr>
<% rows(out, servers, true); %>
</table>
<% } %>

<h4>Services</h4>
<% for (Map.Entry<?, ?> bean : ((Map<?, ?>) ps.getAttribute("serviceStatus")).entrySet()) { %>
<h5><%= h(bean.getKey()) %></h5>
<table border="1">
<% rows(out, (String[][]) bean.getValue(), false); %>
</table>
<% } %>

<h4>Software components</h4>
<% for (String name : (String[]) ps.getAttribute("swComponentNames")) { %>
<h5><%= h(name) %></h5>
<% for (String section : (String[]) ps.getAttribute("swComponentSections_" + name)) { %>
<h6><%= h(section) %></h6>
<table border="1">
<% rows(out, (String[][]) ps.getAttribute("swComponentDetails_" + name + "_" + section), false); %>
</table>
<% } %>
<% } %>
<% } %>
</div>
