/*
 * Builds the URL strings the tag rewriters need from a legacy base URL, a portlet proxy URL and a
 * view-item URL. Legacy paths are resolved against the base and appended to the proxy URL as the
 * legacy-URL parameter, in proxy, forward or post form. The constructor computes the fixed
 * variants once, and the get methods build per-path ones. One instance also holds a mutable
 * hidden-input snippet, set by setFormHiddenField and cleared by resetFormHiddenField, so state
 * carries across calls.
 */
package com.ralnoro.portlet.container.adapter.transform;

import com.ralnoro.portlet.container.runtime.extensions.adapter.ClientState;

import java.net.MalformedURLException;
import java.net.URL;

public class TransformTags {
	private String _legacyBaseUrl;
	private String _remoteContextName;
	private String _portletProxyUrlIn;
	/**
	 * The proxy URL with the legacy base appended as the legacy-URL parameter. _portletProxyUrlIn
	 * keeps the URL as given, and the per-path methods start from that.
	 */
	private String _portletProxyUrl;
	private String _portletProxyForwardUrl;
	private String _portletProxyForwardBaseUrl;
	private String _formHiddenField;
	private String _viewItemUrl;
	private String _portletProxyBaseUrl;
	
	public TransformTags(String legacyBaseUrl, String portletProxyUrl,
			String viewItemUrl) 
	throws MalformedURLException {
		super();
		_legacyBaseUrl = legacyBaseUrl;
		_viewItemUrl = viewItemUrl;
		_portletProxyUrlIn = portletProxyUrl;
		// Order matters: the forward URL is derived from _portletProxyUrl, and the forward base
		// from the forward URL. A base that is not a valid URL throws MalformedURLException here.
		_remoteContextName = getRemoteContextName(legacyBaseUrl);
		_portletProxyUrl = buildProxyUrl(portletProxyUrl, legacyBaseUrl);
		_portletProxyForwardUrl = replaceProxyForwardParms(_portletProxyUrl);
		_portletProxyBaseUrl = buildProxyBaseUrl(portletProxyUrl);
		_portletProxyForwardBaseUrl = extractProxyForwardBaseUrl(_portletProxyForwardUrl);
	}
	
	private String extractProxyForwardBaseUrl(String proxyForwardUrl) {
		int pos = proxyForwardUrl.indexOf("?");
		return proxyForwardUrl.substring(0, pos);
	}

	public String getProxyBaseUrl() {
		return _portletProxyBaseUrl;
	}
	
	public String getRemoteContextName(String legacyBaseUrl) throws MalformedURLException {
		// Only the path part is kept, so a base whose path is /app yields /app. isRelativePath
		// then tests other paths against that prefix.
		URL url = new URL(legacyBaseUrl);
		return url.getPath();
	}
	
	public String getLegacyBaseUrl() {
		return _legacyBaseUrl;
	}
	
	public String getPortletProxyUrl() {
		return _portletProxyUrl;
	}
	
	public String getProxyForwardUrl() {
		return _portletProxyForwardUrl;
	}
	
	public String getRemoteContextName() {
		return _remoteContextName;
	}

	public boolean isRelativePath(String path) {
		return path.startsWith(_remoteContextName);
	}

	public String transformRelativePath(String path) {
 		String retval = null;
		// A path starting with the context path has that prefix replaced by the full base. With
		// context /app, the path /app/page?id=3 becomes the base followed by /page?id=3. Any other
		// path is returned as is.
		if( isRelativePath( path ) ) {
			int len = _remoteContextName.length();
			retval = _legacyBaseUrl + path.substring(len);
		} else {
			retval = path;
		}

		return retval;
	}

	public String getProxyUrl(String path) {
		StringBuffer retval = new StringBuffer(_portletProxyUrlIn);
		// string to form the proxy url
		String fullUrl = null;
		// A path that already starts with the full base is used unchanged; any other path is
		// resolved against the base first.
		if(path.startsWith(_legacyBaseUrl)) {
			fullUrl = path;
		} else {
			fullUrl = transformRelativePath(path);
		}
		retval.append("&").append(ClientState.PARAM_LEGACY_URL).append("=");
		// The legacy URL's query is not encoded but split off, with its '?' turned into '&'. For
		// example, a resolved URL ending /page?id=3 gives legacy-URL=.../page, followed by id=3 as
		// a separate proxy parameter.
		int pos = fullUrl.indexOf("?");
		if(pos > -1) {
			retval.append(fullUrl.substring(0, pos)).append("&").append(fullUrl.substring(pos+1));
		} else {
			retval.append(fullUrl);
		}
		return retval.toString();
	}
	
	public String getProxyPostUrl(String path) {
		StringBuffer retval = new StringBuffer(_portletProxyUrlIn);
		// string to form the proxy url
		String fullUrl = null;
		// Unlike getProxyUrl, there is no full-base check here; the path always goes through
		// transformRelativePath.
		fullUrl = transformRelativePath( path );

		retval.append("&").append(ClientState.PARAM_LEGACY_URL).append("=");
		int pos = fullUrl.indexOf("?");
		if(pos > -1) {
			retval.append(fullUrl.substring(0, pos)).append("&").append(fullUrl.substring(pos+1));
		} else {
			retval.append(fullUrl);
		}

		// The post flag comes after any legacy query parameters split off above.
		retval.append("&").append(ClientState.PARAM_LEGACY_POST).append("=true");
		return retval.toString();
	}
	
	public String getProxyPostForwardUrl(String path) {
		String proxyPostUrl = getProxyPostUrl(path);
		return proxyPostUrl.replaceFirst("adapter.action=proxy", 
				"adapter.action=forward");
	}
	
	public String getPostUrlRenderFullPage(String path) {
		String proxyPostUrl = getProxyPostUrl(path);
		return proxyPostUrl.replaceFirst("renderPortlet", "navigate" );
	}

	public String getProxyForwardUrl(String fullUrl) {
		StringBuffer retval = new StringBuffer();
		// This starts from the given proxy URL turned into a forward request, not from
		// _portletProxyUrl. It also takes fullUrl without resolving it against the base.
		retval.append( replaceProxyForwardParms( _portletProxyUrlIn ) );
		retval.append("&").append(ClientState.PARAM_LEGACY_URL).append("=");
		int pos = fullUrl.indexOf("?");
		if(pos > -1) {
			retval.append(fullUrl.substring(0, pos)).append("&").append(fullUrl.substring(pos+1));
		} else {
			retval.append(fullUrl);
		}
		return retval.toString();
	}
	
	/**
	 * Only the first occurrence of each marker is replaced. replaceFirst treats the pattern as a
	 * regular expression, so the '.' in it matches any character.
	 */
	public String replaceProxyForwardParms( String requestString ) {
		// turns a proxy request into a forward request for the full page
		String forwardRequest = requestString.replaceFirst("adapter.action=proxy", 
				"adapter.action=forward");
		return forwardRequest.replaceFirst("renderPortlet", "navigate" );
	}
	
	public void resetFormHiddenField() {
		_formHiddenField = null;
	}
	
	/**
	 * The path, which the parser has decoded, is escaped again for the value attribute.
	 */
	public void setFormHiddenField(String path) {
		// The value is the path resolved by transformRelativePath. & is escaped first so that the
		// entities added by the later replacements are not escaped again.
		StringBuffer sb = new StringBuffer();
		sb.append("<INPUT type=\"hidden\" ").append("name=\"")
		.append(ClientState.PARAM_LEGACY_URL).append("\" ")
		.append("value=").append("\"")
		.append(transformRelativePath(path).replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;"))
		.append("\" >");
		_formHiddenField = sb.toString();
	}
	
	public String getFormHiddenField() {
		return _formHiddenField;
	}
	
	public String getViewItemUrl() {
		return _viewItemUrl;
	}
	
	// strips the query string from the proxy url
	private String buildProxyBaseUrl(String portletProxyUrl) {
		String retval = null;
		// URL separator
		int pos1 = portletProxyUrl.indexOf("?");  
		if(pos1 > -1)
			retval = portletProxyUrl.substring(0, pos1);
		else
			retval = portletProxyUrl;
		return retval;
	}
	
	private String buildProxyUrl(String portletProxyUrl, String legacyBaseUrl) {
		StringBuffer retval = new StringBuffer(portletProxyUrl);
		// The legacy base is appended unescaped after an '&', so the proxy URL is expected to
		// carry a query string already.
		retval.append("&").append(ClientState.PARAM_LEGACY_URL).append("=").append(legacyBaseUrl);
		return retval.toString();
	}
	
	public String getPortletProxyForwardBaseUrl() {
		return _portletProxyForwardBaseUrl;
	}
	
}
