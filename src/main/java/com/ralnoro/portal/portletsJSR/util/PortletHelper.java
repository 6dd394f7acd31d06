/*
 * Gathers helpers shared by the portlets. An instance built from a portlet's context and config
 * renders a localized help page. The static methods cache the title-editing state in the portlet
 * session and prepare an HttpClient request by choosing a proxy and appending a CAS proxy ticket.
 * The help folder and JSP come from the portlet init parameters helpFolder and helpPage, and the
 * help file name comes from the portlet resource bundle for the request locale.
 */
package com.ralnoro.portal.portletsJSR.util;

import com.ralnoro.portal.plugins.util.URLRewriter;
import com.ralnoro.portal.portlet.toolkit.session.PortletSessionFacade;
import com.ralnoro.portal.portlet.toolkit.session.impl.PortletSessionFacadeImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ResourceBundle;

import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.commons.httpclient.HttpClient;
import org.springframework.security.cas.authentication.CasAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

public class PortletHelper {
    private PortletConfig _portletConfig = null;
    private PortletContext _portletContext = null;
    
    /**
     * Default used when the helpFolder init parameter is missing or blank.
     */
    private String _helpFolder = "portlethelp";
    private String _helpJsp = null;
    /**
     * Resource bundle key naming the help file, relative to the help folder.
     */
    public static String HELP_FILE_RB_KEY = "portlet.help.file";
    public static String HELP_PATH_PARAM = "portlet.help.path";
    /**
     * Request attribute that carries the rewritten help markup to the help JSP.
     */
    public static String HELP_OUTPUT = "portlet.help.output";
    /**
     * Portlet session attribute that caches the title-disabled string.
     */
    public static String PORTLET_TITLE_DISABLED = "portlet.title.disabled";
    
    
    /**
     * Instantiates a new portlet helper.
     * 
     * @param portletContext
     *            the portlet context
     * @param portletConfig
     *            the portlet config
     */
    public PortletHelper(PortletContext portletContext,
            PortletConfig portletConfig) {
        _portletConfig = portletConfig;
        _portletContext = portletContext;

        // helpPage has no default, so _helpJsp stays null when the parameter is not set.
        _helpJsp = portletConfig.getInitParameter("helpPage");
        String helpFolder = portletConfig.getInitParameter("helpFolder");
        if (helpFolder != null && helpFolder.trim().length() > 0) {
            _helpFolder = helpFolder;
        }
    }
    
    
    
    /**
     * Gets the help file path (localized).
     * 
     * @param request
     *            the request
     * 
     * @return the localized help path
     */
    private String getLocalizedHelpPath(PortletRequest request) {
        ResourceBundle rb = _portletConfig.getResourceBundle(request
            .getLocale());
        // getString throws MissingResourceException when the bundle lacks the key. A leading slash
        // is added if it is absent, so 'en/help.html' becomes 'portlethelp/en/help.html' with the
        // default folder.
        String helpPath = rb.getString(HELP_FILE_RB_KEY);
        if (!helpPath.startsWith("/")) {
            helpPath = "/" + helpPath.trim();
        }

        return _helpFolder + helpPath;
    }

    /**
     * Rewrites the output so paths are relative to the portlet's context.
     * 
     * @param request
     *            the request
     * @param response
     *            the response
     * 
     */
    public void writeHelpOutput(RenderRequest request, RenderResponse response)
            throws PortletException, IOException {

        String helpPath = getLocalizedHelpPath(request);
        // Keeps the path up to and including its last slash, so 'portlethelp/en/help.html' gives
        // 'portlethelp/en/'. That directory, prefixed with the context path and encoded by the
        // response, is passed to URLRewriter.rewriteUrl along with the help stream.
        String helpLocation = helpPath.substring(0, helpPath.lastIndexOf('/') + 1);
        String prependRelative = response.encodeURL(request.getContextPath()
                + helpLocation);

        // the help file is read from the portlet context, not
        // the servlet context of the app server.
        InputStream helpStream = _portletContext
                .getResourceAsStream(helpPath);

        String portletHelp = URLRewriter.rewriteUrl(helpStream,
                prependRelative, "");
        request.setAttribute(HELP_OUTPUT, portletHelp);

        // The JSP named by the helpPage init parameter is included into this render response and
        // reads HELP_OUTPUT.
        PortletRequestDispatcher rd = _portletContext
                .getRequestDispatcher(_helpJsp);
        rd.include(request, response);
    }
    

    /**
     * Gets the portlet title disabled status.
     * 
     * @param session
     *            the portlet session
     * 
     * @return the portlet title disabled status
     */
    public static String getTitleDisabled(PortletSession session) {
        String titleDisabled = (String) session.getAttribute(PORTLET_TITLE_DISABLED);
        // Worked out once per portlet session from the session facade: empty when the title is
        // editable and 'disabled' otherwise. Later calls return the cached string.
        if (titleDisabled == null) {
        	 PortletSessionFacade sessionFacade =
                 PortletSessionFacadeImpl.getSessionFacade(session);
             if (sessionFacade.isPortletTitleEditable()) {
                 titleDisabled = "";
             } else {
                 titleDisabled = "disabled";
             }
             session.setAttribute(PORTLET_TITLE_DISABLED, titleDisabled);
        }
        return titleDisabled;
    }
    
    /**
     * Sets a proxy on the client only when both http.proxyHost and http.proxyPort are set and the
     * URL's host is not listed in http.nonProxyHosts.
     */
    public static void setProxy(HttpClient client, URL url) {
		String proxyHost = System.getProperty("http.proxyHost");
		String proxyPortStr = System.getProperty("http.proxyPort");
		
		if ((proxyHost == null) || (proxyPortStr == null)) {
			return;
		}
		
		// do we, or do we not want to proxy this particular request
		if (new NonProxyHosts().bypassProxy(url)) {
			return;
		}
		
		try {
			// A port that is not a number is printed to standard output with its stack trace, and
			// the client is left without a proxy.
			int proxyPort = Integer.parseInt(proxyPortStr);
			client.getHostConfiguration().setProxy(proxyHost, proxyPort);
		}
		catch (Exception e) {
			System.out.println("Problem setting proxy: " + proxyHost + ":" + proxyPortStr);
			e.printStackTrace();
		}
	}
    
    /**
     * Acts only when the current Spring Security authentication is a CasAuthenticationToken. It
     * then asks for a proxy ticket for this URL and appends it as a URL-encoded ticket parameter,
     * using '&' if the URL already contains '?' and '?' otherwise. Any other authentication, or
     * none, returns the URL unchanged.
     */
    public static String addProxyTicket(String url) throws UnsupportedEncodingException {
		
		String retval = url;
		
		SecurityContext securityContext = SecurityContextHolder.getContext();
		Authentication authentication = securityContext.getAuthentication();

		if (authentication instanceof CasAuthenticationToken) {
			String proxyTicket = ((CasAuthenticationToken) authentication).getAssertion().getPrincipal().getProxyTicketFor(url);
			
			if (proxyTicket == null) {
				// A CAS authentication that yields no ticket fails the call rather than letting
				// the request go out without one.
				throw new RuntimeException("proxyTicket = null");
			}
			if (url.contains("?")) {
				retval = url + "&ticket=" + URLEncoder.encode(proxyTicket, "UTF-8");
			}
			else {
				retval = url + "?ticket=" + URLEncoder.encode(proxyTicket, "UTF-8");
			}
		}
		
		return retval;
	}


    
}
