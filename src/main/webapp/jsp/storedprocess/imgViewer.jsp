<%@ page import="com.ralnoro.portal.portletsJSR.storedprocess.ContentStreamer,com.ralnoro.portal.portletsJSR.storedprocess.ContentStreamerOutput,com.ralnoro.portal.portletsJSR.storedprocess.STPHelper,com.ralnoro.portal.portletsJSR.storedprocess.StoredProcessPortlet" %><%--
	The stored process's _baseurl: the browser requests it for a part of the output (an image, say)
	with the stored process web application's parameters (_sessionid, _program=replay, _entry, ...)
	and namespaceKeyPrefix. Fetches the part from the stored process web application with the
	user's cookies.
--%><%
	String ns = request.getParameter("namespaceKeyPrefix");
	String url = ns == null ? null : (String) session.getAttribute(ns + StoredProcessPortlet.ATTRIBUTE_STP_BASE_URL);
	if (url == null) {
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
	} else {
		for (String param : request.getQueryString().split("&")) {
			if (!param.startsWith("namespaceKeyPrefix=") && !param.startsWith("sas.portlet.container.client.id=")) {
				url = STPHelper.addParam(url, param);
			}
		}
		ContentStreamerOutput content = new ContentStreamer(request.getLocale()).getContentStream(url, request);
		response.setContentType(content.getContentType());
		content.getStreamOutput().writeTo(response.getOutputStream());
	}
%>