package com.ralnoro.portlet.container.adapter.extensions.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a parsed portal page and manages an internal Map of ParsedPortlets.  The
 * ParsedPortlets contain the data retrieved from an Adapter response.
 *
 */
public class ParsedPage implements Serializable {

	private static final long serialVersionUID = -1815254594405186929L;
	/**
	 * Maps portlet entity keys to portlets; adding an existing key replaces the earlier portlet.
	 */
	private Map<String,ParsedPortlet> _parsedPortlet = new HashMap<String,ParsedPortlet>();
	
	public void addParsedPortlet(String portletEntityKey, ParsedPortlet parsedPortlet) {
        _parsedPortlet.put(portletEntityKey, parsedPortlet);
    }
	
    public ParsedPortlet getParsedPortlet(String portletEntityKey) {
        return _parsedPortlet.get(portletEntityKey);
    }
    
    public boolean hasData() {
    		// False when the page held no recognised portlet markers.
    		return !_parsedPortlet.isEmpty();
    }
    
}
