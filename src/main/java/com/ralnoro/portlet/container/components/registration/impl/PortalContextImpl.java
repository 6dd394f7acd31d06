/*
 * Answers portal-wide questions for portlets. Supported portlet modes and window states are copied
 * from the render state machine once, in the constructor. Extension names and extensions are
 * fetched from the extension manager on each call, and the portal info is a fixed string.
 * getProperty and getPropertyNames return null for every input.
 */
package com.ralnoro.portlet.container.components.registration.impl;

import com.ralnoro.portlet.container.components.environment.extensions.ExtensionManager;
import com.ralnoro.portlet.container.runtime.extensions.CustomPortalContext;
import com.ralnoro.portlet.container.runtime.extensions.Extension;
import com.ralnoro.portlet.container.runtime.extensions.RenderStateMachine;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class PortalContextImpl
  implements CustomPortalContext
{
  private static final String PORTAL_INFO_STRING = "SAS Portlet Container; v9.2";
  private ExtensionManager _extensionManager;
  private Vector<String> _portletModes = new Vector<String>();

  private Vector<String> _windowStates = null;

  public PortalContextImpl(RenderStateMachine renderStateMachine, ExtensionManager extensionManager)
  {
    // addAll copies the values present now, so modes or states the state machine gains later are
    // not reported here.
    this._portletModes.addAll(renderStateMachine.getSupportedPortletModes());
    this._windowStates = new Vector<String>();
    this._windowStates.addAll(renderStateMachine.getSupportedWindowStates());
    this._extensionManager = extensionManager;
  }

  public List<String> getExtensionNames()
  {
    return this._extensionManager.getExtensionNames();
  }

  public Extension getExtension(String name) {
    return this._extensionManager.getExtension(name);
  }

  public String getProperty(String name) {
    return null;
  }

  public Enumeration<String> getPropertyNames() {
    return null;
  }

  public Enumeration getSupportedPortletModes() {
    // Each call returns a new Enumeration over the copied Vector.
    return this._portletModes.elements();
  }

  public Enumeration getSupportedWindowStates() {
    return this._windowStates.elements();
  }

  public String getPortalInfo() {
    return PORTAL_INFO_STRING;
  }
}
