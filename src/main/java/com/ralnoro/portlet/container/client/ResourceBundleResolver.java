/*
 * Supplies a portlet's ResourceBundle for a locale, given its portlet context, portlet info and
 * name. PortletConfigImpl delegates to it and treats an IOException as having no bundle.
 */
package com.ralnoro.portlet.container.client;

import com.ralnoro.portlet.container.oxm.PortletInfoType;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.portlet.PortletContext;

public interface ResourceBundleResolver 
{
  public abstract ResourceBundle getResourceBundle(Locale locale,PortletContext portletContext,PortletInfoType portletInfo,String portletName) throws IOException;
  public abstract void setBundleName(String bundleName);
}
