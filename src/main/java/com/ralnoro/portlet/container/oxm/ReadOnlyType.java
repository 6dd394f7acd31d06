package com.ralnoro.portlet.container.oxm;

/**
 * The value of a portlet.xml &lt;read-only&gt; element.
 */
public enum ReadOnlyType {
	/**
	 * PortletXmlHandler maps "true" in any case to TRUE, and any other text to FALSE.
	 */
	TRUE, FALSE
}
