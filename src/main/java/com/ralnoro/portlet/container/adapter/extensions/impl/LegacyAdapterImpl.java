package com.ralnoro.portlet.container.adapter.extensions.impl;

import com.ralnoro.portlet.container.adapter.transform.Transformer;
import com.ralnoro.portlet.container.adapter.xml.AdapterResponseParser;
import com.ralnoro.portlet.container.runtime.extensions.ResponseCache;
import com.ralnoro.portlet.container.runtime.extensions.adapter.AdapterPortletInfo;
import com.ralnoro.portlet.container.runtime.extensions.adapter.AdapterViewerInfo;
import com.ralnoro.portlet.container.runtime.extensions.adapter.ClientState;
import com.ralnoro.portlet.container.runtime.extensions.adapter.LegacyAdapter;
import com.ralnoro.webapp.components.configuration.ApplicationConfiguration;
import com.ralnoro.webapp.components.configuration.TypeConversion;
import com.ralnoro.webapp.components.content.adapters.AdapterRequest;
import com.ralnoro.webapp.components.content.adapters.AdapterRequestDispatcher;
import com.ralnoro.webapp.components.content.adapters.AdapterResponse;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Provides methods to retrieve content from the legacy portal via the
 * Adapter layer.
 *
 */
public class LegacyAdapterImpl implements LegacyAdapter {

    private static final String ACTION_GET_PORTLETLIST = "adapter/getPortletList.do";
    private static final String ACTION_GET_VIEWERURL = "adapter/getViewerUrl.do";
    private static final String ACTION_GET_VIEWERURL_FROMNAV = "adapter/getViewerUrlFromNav.do";

    private AdapterRequestDispatcher _dispatcher;
    private ResponseCache _pageCache;
    private AdapterResponseParser _parser;
    private String _legacyBaseUrl;
    private int _portletCacheExpireSeconds;

    public LegacyAdapterImpl(ApplicationConfiguration config,
            AdapterRequestDispatcher dispatcher,
            ResponseCache pageCache) {

        // The dispatcher and page cache are shared with the caller and used as given, with no null
        // check.
        _dispatcher = dispatcher;
        _pageCache = pageCache;

        // Get baseUrl as a String from Application configuration
        _legacyBaseUrl = getLegacyBaseUrl(config);

        // The configured value is in minutes and is stored as seconds, so 30 becomes 1800; a
        // missing entry fails here because the cast result is unboxed with intValue().
        _portletCacheExpireSeconds = ( (Integer)config.getValueFromMap("adapter","portletCacheExpireMinutes", TypeConversion.INT)).intValue()*60;

        // One parser instance serves every request made through this adapter.
        _parser = new AdapterResponseParser();
    }

    /**
     * Invokes an Adapter request to retrieve the specified portlet content defined by <b>adapterPortletInfo</b>.
     */
    public String getPortletContent(ClientState clientState,
            AdapterPortletInfo adapterPortletInfo) throws Exception {

        String retval = null;

        //
        // Get the parsed page
        //
        ParsedPage parsedPage = getParsedPage(clientState, adapterPortletInfo);

        //
        // Get the portlet content
        //
        retval = getParsedPortletContent(parsedPage, adapterPortletInfo);

        return retval;
    }

    /**
     * Invokes an Adapter request to determine the "Portlet Edit Url" for the specified portlet
     * defined by <b>adapterPortletInfo</b>. The page that holds the portlet is retrieved.  If
     * the page is still in the Page cache, it is retrieved from cache.  Otherwise, a new Adapter
     * request is invoked and the page is cached so as to be ready for the next portlet
     * content request that occurs.
     */
    public String getPortletEditUrl(ClientState clientState,
            AdapterPortletInfo adapterPortletInfo) throws Exception {

        String retval = null;

        //
        // Get the parsed page
        //
        ParsedPage parsedPage = getParsedPage(clientState, adapterPortletInfo);

        //
        // Get the portlet edit url
        //
        retval = getParsedPortletEditUrl(parsedPage, adapterPortletInfo);

        return retval;
    }

    /**
     * Invokes an Adapter request, using the specified <b>adapterUrl</b>, to retrieve content
     * from the legacy portal.  If the <b>adapterUrl</b> refers to a complete page (contains multiple
     * portlets), then the <b>adapterPortletInfo</b> is used to return the content of the
     * specified portlet.
     */
    public String getViewerContent(ClientState clientState,
    		String adapterUrl, AdapterPortletInfo adapterPortletInfo) throws Exception {

    	 String retval = null;

    	 // Page and viewer URLs both go through the same dispatcher; only the URL prefix checked
    	 // below decides how the body is handled.
    	 AdapterRequest adapterRequest = initAdapterRequest(clientState, adapterUrl);
         AdapterResponse adapterResponse = getAdapterResponse(adapterRequest, clientState);

         if (adapterResponse.statusOK()) {
             // A navigate.do URL returns a whole page, so the requested portlet is picked out by
             // its entity key instead of transforming the full body.
             if (isPageRequest(adapterRequest)) {
                 // treat response as a Portal Page
            		ParsedPage parsedPage = createParsedPage(clientState, adapterResponse.getResponseAsString());
                // A page with no portlet markers leaves the result null rather than returning the
                // raw page.
                if (parsedPage.hasData()) {
                 // get portlet content for specified entityKey
                 retval = getParsedPortletContent(parsedPage, adapterPortletInfo);
             }
         } else {
             // treat response as a single Viewer
             Transformer transformer = new Transformer();
             retval = transformer.transform(adapterResponse.getResponseAsString(), _legacyBaseUrl, clientState);
         }
     }

     // The response is released whether or not the status was OK.
     adapterResponse.destroy();
     return retval;
    }

    /**
     * Invokes an Adapter request to retrieve the <b>viewerInfo</b> for the specified <b>queryString</b>.
     */
    public AdapterViewerInfo getViewerInfo(ClientState clientState,
    		boolean isNavAction, String queryString) throws Exception {

        AdapterViewerInfo retval = null;
        String adapterUrl = null;

        // Navigation actions use a separate endpoint; the query string is appended as given,
        // without encoding.
        if (isNavAction) {
        	adapterUrl = getAdapterUrl(ACTION_GET_VIEWERURL_FROMNAV, queryString);
        } else {
        	adapterUrl = getAdapterUrl(ACTION_GET_VIEWERURL, queryString);
        }

        AdapterRequest adapterRequest = initAdapterRequest(clientState, adapterUrl);
        AdapterResponse adapterResponse = getAdapterResponse(adapterRequest, clientState);

        if (adapterResponse.statusOK()) {
            retval = _parser.getViewerInfo(adapterResponse.getResponseAsString());
        }

        // The response is released whether or not the status was OK.
        adapterResponse.destroy();
        return retval;
    }


    /**
     * Invokes an Adapter request to retrieve a List of portlets (and their associated pages)
     * that the specified user has access to.
     */
    public List getPortletList(ClientState clientState) throws Exception {

        // On a failed request the list holds one "ERROR: HttpStatus: ..." string instead of
        // portlet entries, so callers must tell these apart.
        List retval = new ArrayList();

        String adapterUrl = getAdapterUrl(ACTION_GET_PORTLETLIST);
        AdapterRequest adapterRequest = initAdapterRequest(clientState, adapterUrl);
        AdapterResponse adapterResponse = getAdapterResponse(adapterRequest, clientState);

        if (adapterResponse.statusOK()) {
            retval = _parser.getPortletList(adapterResponse.getResponseAsString());
        } else {
            retval.add("ERROR: HttpStatus: " + adapterResponse.getHttpStatus());
        }

        adapterResponse.destroy();
        return retval;
    }

    /**
     * Uses this LegacyAdapter instance to retrieve the entire page that holds the portlet specified by
     * <b>adapterPortletInfo</b>.  If the page is still in the Page cache, it is retrieved from
     * cache.  Otherwise, a new Adapter request is invoked.
     */
    private ParsedPage getParsedPage(ClientState clientState, AdapterPortletInfo adapterPortletInfo) throws Exception {

        ParsedPage retval = null;

        //
        // Try to get the parsed page from the Page Cache
        //
        if (!adapterPortletInfo.refreshCache()) {
            retval = getCachedPage(clientState, adapterPortletInfo);
        }

        if (retval == null) {

            //
            // Request the portal page being requested
            //
            String portalPage = portalPageRequest(clientState, adapterPortletInfo);

            //
            // Parse the page and create a parsed page object
            //
            if (portalPage != null) {
            		// The whole page is parsed once so that later portlets on the same page are
            		// served from the cache without another request.
            		retval = createParsedPage(clientState, portalPage);
	            //
	            // Store the parsed page in the Page cache to make it easy
	            // to retrieve when the second portlet on the page is requested.
	            //
	            _pageCache.store(clientState.getPortletRequest(),
	                             adapterPortletInfo.getPageEntityKey(), retval, ResponseCache.CACHE_SCOPE_PUBLIC, _portletCacheExpireSeconds);
            }
        }

        return retval;
    }

    /**
     * Returns the portlet content stored in <b>parsedPage</b>.
     */
    private String getParsedPortletContent(ParsedPage parsedPage, AdapterPortletInfo adapterPortletInfo) {

        String retval = null;

        // A page that could not be fetched, or an entity key missing from the page, gives null.
        ParsedPortlet parsedPortlet = parsedPage == null ? null : parsedPage.getParsedPortlet(adapterPortletInfo.getPortletEntityKey());
        if (parsedPortlet != null) {
            retval = parsedPortlet.getPortletContent();
        }

        return retval;
    }

    /**
     * Returns the portlet edit url stored in <b>parsedPage</b>.
     */
    private String getParsedPortletEditUrl(ParsedPage parsedPage, AdapterPortletInfo adapterPortletInfo) {

        String retval = null;

        ParsedPortlet parsedPortlet = parsedPage == null ? null : parsedPage.getParsedPortlet(adapterPortletInfo.getPortletEntityKey());
        if (parsedPortlet != null) {
            retval = parsedPortlet.getPortletEditUrl();
        }

        return retval;
    }

    /**
     * Return true if the <b>adapterUrl</b> string (stored in the adapterRequest object) is requesting a
     * full portal page. Otherwise, return false.
     */
    private boolean isPageRequest(AdapterRequest adapterRequest) {

        boolean retval = false;

        // This relies on _legacyBaseUrl always ending in "/", which getLegacyBaseUrl ensures.
        String pageRequest = _legacyBaseUrl + NAVIGATE_ACTION;

        // This is a prefix match, so any query string after navigate.do still counts as a page
        // request.
        if (adapterRequest.getRequestURL().toString().startsWith(pageRequest)) {
        	retval = true;
        }

        return retval;
    }

    /**
     * Parses <b>portalPage</b> to create a ParsedPage object which contains all portlets within.
     */
    private ParsedPage createParsedPage(ClientState clientState, String portalPage)
    			throws Exception {

    	ParsedPage retval = new ParsedPage();

        //
        // Parse portal page to get all portlets
        //
        PortletParser portletParser = new PortletParser();
        // Keys are portlet entity keys taken from the page markers; a repeated key keeps only the
        // last portlet.
        Map<String, ParsedPortlet> portlets = portletParser.parse(portalPage);

        //
        // For each portlet present, transform any content and add it to the parsed page.
        //
        if (portlets != null && !portlets.isEmpty()) {

        		// One Transformer is reused for every portlet on the page.
        		Transformer transformer = new Transformer();
        		Iterator itor = portlets.entrySet().iterator();
			while (itor.hasNext()) {

				Map.Entry entry = (Map.Entry)itor.next();
    				ParsedPortlet parsedPortlet = (ParsedPortlet)entry.getValue();

    				//
    				// portletContent
    				//
				String portletContent = parsedPortlet.getPortletContent();

	            // transform the adapter output to work in the portlet context
				String transformedContent = transformer.transform(portletContent, _legacyBaseUrl, clientState);
				parsedPortlet.setPortletContent(transformedContent);

				//
				// portletEditUrl
				//
				String portletEditUrl = parsedPortlet.getPortletEditUrl();

				// The edit URL is null when the markers are missing or when it points to a
				// start.wiz URL, and then it is left untransformed.
				if (portletEditUrl != null) {
		            // transform the adapter output to work in the portlet context
					String transformedEditUrl =	transformer.transform(portletEditUrl, _legacyBaseUrl, clientState);
					parsedPortlet.setPortletEditUrl(transformedEditUrl);
				}

				//
				// add parsed portlet to parsed page
				//
            String entityKey = (String)entry.getKey();
				retval.addParsedPortlet(entityKey, parsedPortlet);
			}
        }

        return retval;
    }

    /**
     * Issues an Adapter request to retrieve the legacy portal page that contains the requested portlet.
     * Returns the string containing the entire page content.
     */
    private String portalPageRequest(ClientState clientState, AdapterPortletInfo adapterPortletInfo)
                                                  throws Exception {
        String retval = null;

        //
        // Construct an adapter request to retrieve the portal Page
        //
        StringBuffer urlBuffer = new StringBuffer();
        // The page key is URL-encoded as UTF-8 because it goes into a query parameter; an example
        // result is base + "navigate.do?PortalPage=" + encoded key.
        urlBuffer.append(_legacyBaseUrl).append(NAVIGATE_ACTION)
                 .append("?").append(PORTAL_PAGE_PARAM)
                 .append("=").append(URLEncoder.encode(adapterPortletInfo.getPageEntityKey(), "UTF-8"));

        AdapterRequest adapterRequest = initAdapterRequest(clientState, urlBuffer.toString());
        AdapterResponse adapterResponse = getAdapterResponse(adapterRequest, clientState);

        //
        // If the request was successful, retrieve the response
        //
        if (adapterResponse.statusOK()) {

            retval = adapterResponse.getResponseAsString();
        }

        // Any non-OK status gives null; the response is released either way.
        adapterResponse.destroy();
        return retval;
    }

    /**
     * Retrieves the cached <b>Page</b> from the pageCache.
     */
    private ParsedPage getCachedPage(ClientState clientState, AdapterPortletInfo adapterPortletInfo) {

        return (ParsedPage)_pageCache.fetch(clientState.getPortletRequest(),
                                            adapterPortletInfo.getPageEntityKey(),
                                            ResponseCache.CACHE_SCOPE_PUBLIC);
    }


    /**
     * Initialize the AdapterRequest based on input from the browser.
     */
    private AdapterRequest initAdapterRequest(ClientState clientState, String adapterUrl) throws Exception {

        AdapterRequest retval = new AdapterRequest();

        retval.setUserId(clientState.getUserId());

        retval.isGetMethod(clientState.isGetMethod());

        String remoteSessionId = clientState.getRemoteSessionId();
        retval.setRemoteSessionId(remoteSessionId);

        // Callers pass an absolute URL built from _legacyBaseUrl.
        retval.setRequestUrl(adapterUrl);

        return retval;
    }

    /**
     * Build the full AdapterUrl, consisting of the ServerUrl plus the specified <b>action</b>
     */
    private String getAdapterUrl(String action) {
        return getAdapterUrl(action, null);
    }

    /**
     * The action is appended directly after the base URL with no separator, so actions must not
     * start with "/".
     */
    private String getAdapterUrl(String action, String queryString) {

        StringBuffer retval = new StringBuffer();

        retval.append(_legacyBaseUrl);

        if (action != null) {
            retval.append(action);
        }

        if (queryString != null) {
            retval.append("?").append(queryString);
        }

        return retval.toString();
    }

    /**
     * Return the Adapter baseUrl retrieved from the applicationConfiguration as a String URL.
     */
    private String getLegacyBaseUrl(ApplicationConfiguration config) {

        String retval = null;

        // get baseUrl as a String from Application configuration
        retval = (String)config.getValueFromMap("adapter","baseUrl");

        if (!retval.endsWith("/")) {
            retval += "/";
        }

        return retval;
    }

    /**
     * Calls the AdapterRequestDispatcher and obtains an AdapterResponse.
     */
    private AdapterResponse getAdapterResponse(AdapterRequest adapterRequest, ClientState clientState) {

        return _dispatcher.dispatch(adapterRequest);
    }
}
