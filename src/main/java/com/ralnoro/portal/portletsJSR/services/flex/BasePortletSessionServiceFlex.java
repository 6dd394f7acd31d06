/*
 * Records client start-up log messages on standard output and remembers, per tracking step, the
 * time each tracking ID was last reported. The eight step maps are static, so every instance and
 * every request share them, and each is capped by newTrackingMap. The four-argument log prints the
 * message, then stores the current time under the tracking ID in the map for its step. The six
 * lifecycle methods all pass straight to that log. init links the HTTP session of the current Flex
 * request to a client ID through PortletHttpSessionAssociator.
 */
package com.ralnoro.portal.portletsJSR.services.flex;

import com.ralnoro.portal.portletsJSR.services.BasePortletSessionService;
import com.ralnoro.portlet.container.client.PortletHttpSessionAssociator;

import flex.messaging.FlexContext;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class BasePortletSessionServiceFlex implements BasePortletSessionService
{
	private static final long serialVersionUID = 1L;
	/** The tracking IDs each step keeps; the eldest goes when another comes. */
	private static final int TRACKING_IDS_KEPT = 1000;
	/**
	 * Steps 1 to 7 each get their own map and every other step value shares trackingStep8; each
	 * map keeps insertion order, so the entry dropped at the cap is the ID first inserted.
	 */
	private static Map<String,Long> trackingStep1 = newTrackingMap();
	private static Map<String,Long> trackingStep2 = newTrackingMap();
	private static Map<String,Long> trackingStep3 = newTrackingMap();
	private static Map<String,Long> trackingStep4 = newTrackingMap();
	private static Map<String,Long> trackingStep5 = newTrackingMap();
	private static Map<String,Long> trackingStep6 = newTrackingMap();
	private static Map<String,Long> trackingStep7 = newTrackingMap();
	private static Map<String,Long> trackingStep8 = newTrackingMap();

	/**
	 * The LinkedHashMap is wrapped by Collections.synchronizedMap, so a single put or get is
	 * serialized on the wrapper; removeEldestEntry runs after every put.
	 */
	private static Map<String,Long> newTrackingMap()
	{
		return Collections.synchronizedMap(new LinkedHashMap<String,Long>()
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String,Long> eldest)
			{
				// True only once the size passes the cap, so with 1000 IDs stored, a new 1001st ID
				// evicts the oldest; a put that overwrites an existing ID leaves the size at 1000
				// and evicts nothing.
				return size() > TRACKING_IDS_KEPT;
			}
		});
	}

    public void log( String logMsg , String level)
    {
    	// The level argument is ignored and the message is prefixed with the epoch time in
    	// milliseconds.
    	System.out.println(System.currentTimeMillis() + " " + logMsg);
    	return;
   }

    @Override
    public void log( String logMsg , String level , String trackingID , int step)
    {
    	System.out.println(System.currentTimeMillis() + " " + logMsg + " step " + step);
    	// Any step outside 1 to 7 falls through to default, so step 0, step -2 and step 9 all
    	// write into trackingStep8; reporting the same ID again for a step overwrites its earlier
    	// time.
    	switch (step)
    	{
    		case 1:
    			// Locking on the wrapper is the same monitor the synchronizedMap wrapper uses
    			// internally, so this block and the map's own locking cannot deadlock each other.
    			synchronized (trackingStep1)
    			{
    				System.out.println("logging to trackingStep1 - synchronized");
    				trackingStep1.put(trackingID, System.currentTimeMillis());
    			}
    			break;
    		case 2:
    			synchronized (trackingStep2)
    			{
    				System.out.println("logging to trackingStep2 - synchronized");
    				trackingStep2.put(trackingID, System.currentTimeMillis());
    			}
    			break;
    		case 3:
    			synchronized (trackingStep3)
    			{
    				System.out.println("logging to trackingStep3 - synchronized");
    				trackingStep3.put(trackingID, System.currentTimeMillis());
    			}
    			break;
    		case 4:
    			synchronized (trackingStep4)
    			{
    				System.out.println("logging to trackingStep4 - synchronized");
    				trackingStep4.put(trackingID, System.currentTimeMillis());
    			}
    			break;
    		case 5:
    			synchronized (trackingStep5)
    			{
    				System.out.println("logging to trackingStep5 - synchronized");
    				trackingStep5.put(trackingID, System.currentTimeMillis());
    			}
    			break;
    		case 6:
    			synchronized (trackingStep6)
    			{
    				System.out.println("logging to trackingStep6 - synchronized");
    				trackingStep6.put(trackingID, System.currentTimeMillis());
    			}
    			break;
    		case 7:
    			synchronized (trackingStep7)
    			{
    				System.out.println("logging to trackingStep7 - synchronized");
    				trackingStep7.put(trackingID, System.currentTimeMillis());
    			}
    			break;
    		default:
    			synchronized (trackingStep8)
    			{
    				System.out.println("logging to trackingStep8 - synchronized");
    				trackingStep8.put(trackingID, System.currentTimeMillis());
    			}
    			break;
    	}

    	return;
   }

    @Override
	public void logOnInitialize(String logMsg, String level, String trackingID,
			int step) {
		// Each lifecycle hook below forwards its arguments unchanged, so all of them land in the
		// same step maps as a direct log call.
		log(logMsg,level,trackingID,step);
	}

	@Override
	public void logCreationComplete(String logMsg, String level,
			String trackingID, int step) {
		log(logMsg,level,trackingID,step);
	}

	@Override
	public void logOnLocaleChanged(String logMsg, String level,
			String trackingID, int step) {
		log(logMsg,level,trackingID,step);
	}

	@Override
	public void logThemeChangedHandler(String logMsg, String level,
			String trackingID, int step) {
		log(logMsg,level,trackingID,step);
	}

	@Override
	public void logSetup(String logMsg, String level, String trackingID,
			int step) {
		log(logMsg,level,trackingID,step);
	}

	@Override
	public void logReadyForRemoteCalls(String logMsg, String level,
			String trackingID, int step) {
		log(logMsg,level,trackingID,step);
	}


    @Override
    public void init(String pscClientId)
    {
        // Capture HttpSession details during direct request
    	HttpSession session = FlexContext.getHttpRequest().getSession();
    	// FlexContext.getHttpRequest only has a request inside a Flex call thread, and getSession
    	// creates an HTTP session if none exists yet, so after this call the client ID is tied to
    	// a live session.
    	PortletHttpSessionAssociator.processDirectRequest(session, pscClientId);
    }

}
