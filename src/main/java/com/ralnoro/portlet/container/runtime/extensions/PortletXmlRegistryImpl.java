/*
 * Holds one process-wide registry that forwards each register and unregister call to the listener
 * given when it was created. getInstance returns null until createInstance runs. createInstance
 * throws IllegalStateException while an instance exists, and destroy clears it so createInstance
 * can run again. The static methods lock on the class and the instance methods lock on the
 * instance, so forwarded calls on one instance run one at a time.
 */
package com.ralnoro.portlet.container.runtime.extensions;

import java.util.Locale;

public class PortletXmlRegistryImpl implements PortletXmlRegistry {

	private static final long serialVersionUID = 1L;

	private static PortletXmlRegistry _portletXmlRegistry;
	

	/**
	 * Receives every forwarded call; it is set only once, by createInstance.
	 */
	private PortletXmlRegistry _portletXmlRegistryListener;


	public static synchronized PortletXmlRegistry getInstance() {
		return _portletXmlRegistry;
	}

	public static synchronized PortletXmlRegistry createInstance(
			PortletXmlRegistry listener) throws IllegalStateException {
		if (_portletXmlRegistry != null)
			throw new IllegalStateException();

		_portletXmlRegistry = new PortletXmlRegistryImpl();
		((PortletXmlRegistryImpl)_portletXmlRegistry).setListener(listener);

		return _portletXmlRegistry;
	}
	
	private void setListener(PortletXmlRegistry listener) {
		_portletXmlRegistryListener = listener;
	}

	@Override
	public synchronized void registerPortletXml(String webappContextName, String portletXml, Locale locale) throws RegistrationException {
		_portletXmlRegistryListener.registerPortletXml(webappContextName, portletXml, locale);
	}

	@Override
	public synchronized void unregisterPortletXml(String webappContextName,
			String portletXml) {
		_portletXmlRegistryListener.unregisterPortletXml(webappContextName, portletXml);
	}

	/**
	 * Synchronized like the other static methods.
	 */
	public static synchronized void destroy() {
		_portletXmlRegistry = null;
	}

}
