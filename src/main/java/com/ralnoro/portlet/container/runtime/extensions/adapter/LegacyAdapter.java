package com.ralnoro.portlet.container.runtime.extensions.adapter;

import com.ralnoro.portlet.container.runtime.extensions.Extension;

import java.util.List;

/**
 * Portlet container extension
 * 
 */
public interface  LegacyAdapter extends Extension
{
    /**
     * Literal defining the name of this extension.  Dot separated.
     */
    public static final String EXTENSION_NAME                     = "sas.portlet.container.extensions.legacy.adapter";
    /**
     * Action names and the item and page parameter names are shared constants, so implementations
     * and callers build legacy portal URLs from the same text.
     */
    public static final String RENDER_PAGE_ACTION                 = "renderPage.do";
    public static final String SYNDICATE_ACTION                   = "syndication.do";
    /**
     * Kept in the same interface as the action names so a URL and its item parameter are built
     * from one place.
     */
    public static final String REQUEST_ITEMID                     = "com.ralnoro.portal.ItemId";
    public static final String NAVIGATE_ACTION                    = "navigate.do";
    /**
     * Implementations of every method below may throw any Exception, so callers must catch
     * broadly.
     */
    public static final String PORTAL_PAGE_PARAM                  = "PortalPage";
	
    /**
     * Get a list of the Portlets
     * @param clientState the current state of the client
     * @return List containing the Portlet details
     */
    public List getPortletList (ClientState clientState) throws Exception;

    /**
     * Get the HTML content for a Portlet
     * @param clientState the current state of the client
     * @param portletInfo the object to contain information about the new Portlet
     * @return content for a Portlet
     */
    public String getPortletContent(ClientState clientState, AdapterPortletInfo portletInfo) throws Exception;

    /**
     * Get the Portlet edit URL for a Portlet
     * @param clientState the current state of the client
     * @param portletInfo the object to contain information about the new Portlet
     * @return Portlet edit URL
     */
    public String getPortletEditUrl (ClientState clientState, AdapterPortletInfo portletInfo) throws Exception;
            
    /**
     * Get the HTML content for a viewer
     * @param clientState the current state of the client
	 * @param adapterUrl URL of the adapter request for the viewer to be rendered
	 * @param portletInfo information about the Portlet
     * @return content for the Viewer
     */
    public String getViewerContent(ClientState clientState, String adapterUrl, AdapterPortletInfo portletInfo) throws Exception;
    
    /**
     * Get the details of a viewer (excluding the viewer content itself)
     * @param clientState the current state of the client
	 * @param isNavAction whether the viewer is asked for from a navigation action
	 * @param queryString the query string passed on to the adapter request
     * @return Returns a AdapterViewerInfo object containing the details of the viewer
     */
    public AdapterViewerInfo getViewerInfo(ClientState clientState, boolean isNavAction, String queryString) throws Exception; 
}
