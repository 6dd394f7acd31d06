package com.ralnoro.portlet.container.adapter.extensions.impl;

import java.io.Serializable;

/**
 * Represents a parsed portlet.  Contains the portlets content and "portal edit url". The
 * content is retrieved from the adapter response and parsed, using the PortletParser class.
 *
 */
public class ParsedPortlet implements Serializable {

	private static final long serialVersionUID = -609681005005215891L;
	/**
	 * Content stays null when the begin marker has no matching end marker.
	 */
	private String _portletContent;
    /**
     * Null means the portlet has no usable edit URL.
     */
    private String _portletEditUrl;

    public String getPortletContent() {
    		return _portletContent;
    }
    
    public String getPortletEditUrl() {
    		return _portletEditUrl;
    }
    
    public void setPortletContent(String portletContent) {
    		_portletContent = portletContent;
    }
    
    public void setPortletEditUrl(String portletEditUrl) {
        _portletEditUrl = portletEditUrl;
    }
}
