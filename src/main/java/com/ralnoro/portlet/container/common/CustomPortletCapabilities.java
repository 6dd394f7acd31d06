package com.ralnoro.portlet.container.common;

/**
 * What /WEB-INF/sas-portlet.xml declares for one portlet.
 */
public class CustomPortletCapabilities {

	private String _messageListenerClass;

	/** Class name of the portlet's message listener, or null. */
	public String getMessageListenerClass() {
		return _messageListenerClass;
	}

	/**
	 * Stored as given, without checks; null leaves the portlet with no listener class.
	 */
	public void setMessageListenerClass(String messageListenerClass) {
		_messageListenerClass = messageListenerClass;
	}
}
