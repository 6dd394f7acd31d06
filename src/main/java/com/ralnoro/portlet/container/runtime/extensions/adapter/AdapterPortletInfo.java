package com.ralnoro.portlet.container.runtime.extensions.adapter;

/**
 * Class to contain information about a Portlet being rendered inside the Adapter Portlet.
 */
public class AdapterPortletInfo 
{
	/**
	 * Holds a whole name=value pair, so it can be appended to a query string as is; only the exact
	 * lowercase "true" form matches it as text.
	 */
	public static final String REFRESH_CACHE_PARM = "adapter.refresh.cache=true";
	
    /**
     * Set whether the cache should be refreshed or not. 
     * @param refresh boolean value
     */
    public void refreshCache (boolean refresh)
    {
        // No other code here clears this flag, so it stays set for later renders of the same
        // object until set to false again.
        _refreshCache = refresh;
    }
    
    /**
     * Get whether the cache should be refreshed or not 
     * @return boolean value
     */
    public boolean refreshCache ()
    {
        return _refreshCache;
    }

    /**
     * Set the Portlet name
     * @param portletName the Portlet name
     */
    public void setPortletName(String portletName)
    {
    	_portletName = portletName;
    }
    
    /**
     * Get the Portlet name
     * @return the Portlet name
     */
    public String getPortletName()
    {
    	return _portletName;
    }

    /**
     * Set the physical entity key of the Portlet in the Info Store
     * @param portletEntityKey the physical entity key of the Portlet in the Info Store
     */
    public void setPortletEntityKey(String portletEntityKey)
    {
    	_portletEntityKey = portletEntityKey;
    }
    
    /**
     * Get the physical entity key of the Portlet in the Info Store
     * @return the physical entity key of the Portlet in the Info Store
     */
    public String getPortletEntityKey()
    {
    	return _portletEntityKey;
    }

    /**
     * Set the physical entity key of the Page in the Info Store
     * @param pageEntityKey the physical entity key of the Page in the Info Store
     */
    public void setPageEntityKey(String pageEntityKey)
    {
    	_pageEntityKey = pageEntityKey;
    }
    
    /**
     * Get the physical entity key of the Page in the Info Store
     * @return the physical entity key of the Page in the Info Store
     */
    public String getPageEntityKey()
    {
    	return _pageEntityKey;
    }
    
    // Instance members
    private String  _portletName;
    /**
     * Entity keys and the name start null and are never checked, so callers must handle a portlet
     * described only in part.
     */
    private String  _portletEntityKey;
    private String  _pageEntityKey;
    /**
     * Defaults to false, so a new object asks for no cache refresh.
     */
    private boolean _refreshCache;
}
