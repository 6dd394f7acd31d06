<%@ page pageEncoding="UTF-8" import="java.net.URLEncoder,javax.portlet.PortletSession,com.ralnoro.portal.portletsJSR.common.BasePortlet,com.ralnoro.portal.portletsJSR.storedprocess.StoredProcessPortlet,com.ralnoro.portal.portlet.toolkit.rfs.PortletRfsSession,com.ralnoro.portal.portlet.toolkit.session.impl.PortletSessionFacadeImpl" %>
<%@ taglib uri="http://java.sun.com/portlet" prefix="portlet" %>
<portlet:defineObjects/>
<%@ include file="/WEB-INF/jspf/escape.jspf" %>
<%-- The Flex page of a portlet (its viewFlexPage and editFlexPage): loads the portlet's Flex client, flex/<portlet name>.swf,
     a program of its own that this web application does not hold, and hands it in flashVars the mode and namespace, what
     the portlet put in the session for it, the user's locale, the portlet's action URL and the AMF endpoint of the Flex
     services. --%>
<%
	PortletSession ps = renderRequest.getPortletSession();
	String base = PortletSessionFacadeImpl.getSessionFacade(renderRequest).getPorletBaseUrl();
	String swf = base + "/flex/" + portletConfig.getPortletName() + ".swf";
	Object height = ps.getAttribute(BasePortlet.PREF_PORTLET_HEIGHT);
	Object[] vars = { "mode", renderRequest.getPortletMode(), "namespace", renderResponse.getNamespace(),
			"title", ps.getAttribute(BasePortlet.PREF_PORTLET_TITLE), "height", height,
			"selectedFolder", ps.getAttribute(PortletRfsSession.SELECTED_FOLDER),
			"initialPromptValues", ps.getAttribute(StoredProcessPortlet.INITIAL_PROMPT_VALUES),
			"locale", renderRequest.getLocale(), "actionUrl", renderResponse.createActionURL(),
			"amfEndpoint", base + "/messagebroker/amf" };
	StringBuilder flashVars = new StringBuilder();
	for (int i = 0; i < vars.length; i += 2) {
		if (vars[i + 1] != null) {
			flashVars.append(flashVars.length() == 0 ? "" : "&").append(vars[i]).append('=')
					.append(URLEncoder.encode(vars[i + 1].toString(), "UTF-8"));
		}
	}
%>
<object type="application/x-shockwave-flash" data="<%= h(swf) %>" width="100%"<%= height == null || "0".equals(height) ? "" : " height=\"" + h(height) + "\"" %>>
	<param name="movie" value="<%= h(swf) %>"/>
	<param name="flashVars" value="<%= h(flashVars) %>"/>
</object>
