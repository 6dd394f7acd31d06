package com.ralnoro.portal.portletsJSR.services;

import java.io.Serializable;

/**
 * Remote service the Flex portlet clients call while they start: each log method records when the
 * client reached a start-up step, and init links the client's session to its portlet session.
 */
public interface BasePortletSessionService extends Serializable {

	/**
	 * The other log methods take the same arguments. step numbers the start-up step, and
	 * trackingID names one client's start so that its step times can be matched.
	 */
	void log(String logMsg, String level, String trackingID, int step);

	void logOnInitialize(String logMsg, String level, String trackingID, int step);

	void logCreationComplete(String logMsg, String level, String trackingID, int step);

	void logOnLocaleChanged(String logMsg, String level, String trackingID, int step);

	void logThemeChangedHandler(String logMsg, String level, String trackingID, int step);

	void logSetup(String logMsg, String level, String trackingID, int step);

	void logReadyForRemoteCalls(String logMsg, String level, String trackingID, int step);

	/** Links the calling session to the portlet container client session registered under pscClientId. */
	void init(String pscClientId);
}
