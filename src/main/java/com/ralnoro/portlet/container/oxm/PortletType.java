/*
 * Collects what the parser keeps for one portlet. Elements that may repeat go into lists that
 * start empty and fill in document order. Elements kept once are set through setters, where a
 * later duplicate in the document replaces the earlier one. PortletXmlHandler builds one of these
 * for each portlet element and adds it to the application's list.
 */
package com.ralnoro.portlet.container.oxm;

import java.util.ArrayList;
import java.util.List;

/**
 * A portlet.xml &lt;portlet&gt; element. Single children are null when absent; lists are live and
 * never null.
 */
public class PortletType {

	/**
	 * Descriptions and display names each keep their own xml:lang, so several can sit side by side
	 * for different languages.
	 */
	private List<DescriptionType> _description = new ArrayList<DescriptionType>();
	private PortletNameType _portletName;
	private List<DisplayNameType> _displayName = new ArrayList<DisplayNameType>();
	private List<InitParamType> _initParam = new ArrayList<InitParamType>();
	/**
	 * Stays null when the portlet has no expiration-cache element, which is not the same as a
	 * value of 0 or -1.
	 */
	private ExpirationCacheType _expirationCache;
	private List<SupportsType> _supports = new ArrayList<SupportsType>();
	private List<SupportedLocaleType> _supportedLocale = new ArrayList<SupportedLocaleType>();
	private ResourceBundleType _resourceBundle;
	private PortletInfoType _portletInfo;
	private PortletPreferencesType _portletPreferences;

	/**
	 * No list has a setter: callers add to the list a getter returns, which is the field itself,
	 * so the additions show in this bean.
	 */
	public List<DescriptionType> getDescription() {
		return _description;
	}

	public PortletNameType getPortletName() {
		return _portletName;
	}

	public void setPortletName(PortletNameType portletName) {
		_portletName = portletName;
	}

	public List<DisplayNameType> getDisplayName() {
		return _displayName;
	}

	public List<InitParamType> getInitParam() {
		return _initParam;
	}

	public ExpirationCacheType getExpirationCache() {
		return _expirationCache;
	}

	public void setExpirationCache(ExpirationCacheType expirationCache) {
		_expirationCache = expirationCache;
	}

	public List<SupportsType> getSupports() {
		return _supports;
	}

	public List<SupportedLocaleType> getSupportedLocale() {
		return _supportedLocale;
	}

	public ResourceBundleType getResourceBundle() {
		return _resourceBundle;
	}

	public void setResourceBundle(ResourceBundleType resourceBundle) {
		_resourceBundle = resourceBundle;
	}

	public PortletInfoType getPortletInfo() {
		return _portletInfo;
	}

	public void setPortletInfo(PortletInfoType portletInfo) {
		_portletInfo = portletInfo;
	}

	public PortletPreferencesType getPortletPreferences() {
		return _portletPreferences;
	}

	public void setPortletPreferences(PortletPreferencesType portletPreferences) {
		_portletPreferences = portletPreferences;
	}
}
