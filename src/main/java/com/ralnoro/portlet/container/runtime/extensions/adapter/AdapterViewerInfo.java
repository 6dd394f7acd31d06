package com.ralnoro.portlet.container.runtime.extensions.adapter;

/**
 * Class to contain information about a viewer being rendered inside the Adapter Portlet.
 */
public class AdapterViewerInfo
{	
	/**
	 * Set the full URL to refresh the viewer
	 * @param fullUrl the full URL to refresh the viewer
	 */
	public void setFullUrl (String fullUrl)
	{
		// The full URL and the base URL are stored on their own; setting one never changes the
		// other.
		_fullUrl = fullUrl;
	}

	/**
	 * Set the Base URL to refresh the viewer
	 * @param baseUrl the Base URL to refresh the viewer
	 */	
	public void setBaseUrl (String baseUrl)
	{
		_baseUrl = baseUrl;
	}
	
	/**
	 * Get the full URL to refresh the viewer
	 * @return the full URL to refresh the viewer
	 */
	public String getFullUrl ()
	{
		return _fullUrl;
	}

	/**
	 * Get the Base URL to refresh the viewer
	 * @return the Base URL to refresh the viewer
	 */	
	public String getBaseUrl ()
	{
		return _baseUrl;
	}

	/**
	 * Set the Open New Window flag
	 * @param openNewWindow The Open New Window flag
	 */
	public void setOpenNewWindow(boolean openNewWindow)
	{
		_openNewWindow = openNewWindow;
	}

	/**
	 * Get the Open New Window flag
	 * @return The Open New Window flag
	 */
	public boolean getOpenNewWindow()
	{
		return _openNewWindow;
	}
	
	/**
	 * Set whether the viewer is external
	 * @param isExternal The flag for an external viewer
	 */
	public void setIsExternal(boolean isExternal)
	{
		_isExternal = isExternal;
	}

	/**
	 * Get whether the viewer is external
	 * @return The flag for an external viewer
	 */
	public boolean getIsExternal()
	{
		return _isExternal;
	}

    /**
     * Unlike the URL fields, no rule is kept here; null means no MIME type was given.
     */
    public String getMimeType ()
    {
        return _mimeType;
    }
    
    public void setMimeType (String mimeType )
    {
        _mimeType = mimeType;
    }

	// Instance members
	private String  _fullUrl;
	private String  _baseUrl;
	/**
	 * Both flags default to false, so a viewer shows in place and counts as internal unless set
	 * otherwise.
	 */
	private boolean _openNewWindow;
	private boolean _isExternal;
    private String  _mimeType;
}
