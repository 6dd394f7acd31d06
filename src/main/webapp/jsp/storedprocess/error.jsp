<%@ page pageEncoding="UTF-8" import="java.util.ResourceBundle,com.ralnoro.portal.portletsJSR.storedprocess.StoredProcessPortlet" %>
<%@ taglib uri="http://java.sun.com/portlet" prefix="portlet" %>
<portlet:defineObjects/>
<%@ include file="/WEB-INF/jspf/escape.jspf" %>
<%
	ResourceBundle rb = portletConfig.getResourceBundle(renderRequest.getLocale());
	String key = (String) renderRequest.getAttribute(StoredProcessPortlet.ERROR_MESSAGE_KEY);
	String message = rb.getString(key);
%>
<p><%= h(message) %></p>
