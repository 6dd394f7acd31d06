/*
 * Splits a page of HTML into per-portlet pieces, keyed by the ID written in each begin-content
 * comment marker. parse walks the page: for the first marker left, it reads the key, cuts out the
 * content block, pulls the edit-URL block from that content and strips the first frame-decoration
 * block. It then drops everything up to the first end marker and repeats. The helpers keep no
 * state, and each searches its input from the start, so parse must trim html on every pass to move
 * forward.
 */
package com.ralnoro.portlet.container.adapter.extensions.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses the contents of a portal page, creating a Map of ParsedPortlets (also declared
 * within this package.)
 */
public class PortletParser {

	private static String BEGIN_CONTENT_MARKER = "<!-- BEGIN_PORTLET_CONTNET ID=\""; //NOTE: "CONTNET" is a typo
	private static String END_CONTENT_MARKER = "<!-- END_PORTLET_CONTENT -->";
	
	private static String BEGIN_FRAME_DECORATIONS = "<!-- BEGIN_PORTLET_FRAME_DECORATIONS -->";
    private static String END_FRAME_DECORATIONS = "<!-- END_PORTLET_FRAME_DECORATIONS -->";
    
	private static String BEGIN_PORTLET_EDIT_URL = "<!-- BEGIN_PORTLET_EDIT_URL -->";
	private static String END_PORTLET_EDIT_URL = "<!-- END_PORTLET_EDIT_URL -->";

	/**
	 * Returns a Map of ParsedPortlets from the specified <b>html</b>.
	 */
	public Map<String,ParsedPortlet> parse(String html) throws Exception {
		
		Map<String,ParsedPortlet> retval = new HashMap<String,ParsedPortlet>();
		
		int beginPos = html.indexOf(BEGIN_CONTENT_MARKER);
        // The loop runs while a begin marker remains; a page with none gives an empty map.
        while (beginPos > -1) {
           	ParsedPortlet parsedPortlet = new ParsedPortlet();
            String entityKey = getEntityKey(html);
            String portletContent = getPortletContent(html);
            String portletEditUrl = getPortletEditUrl(portletContent);
            
            //
            // Remove portlet frame decorations from the html content
            //
            portletContent = removeFrameDecorations(portletContent);
            parsedPortlet.setPortletContent(portletContent);
            parsedPortlet.setPortletEditUrl(portletEditUrl);
            // A repeated entity key replaces the earlier portlet stored under it.
            retval.put(entityKey, parsedPortlet);
            
            //
            // Look for additional portlet marker comments
            //
            int endPos = html.indexOf(END_CONTENT_MARKER) + END_CONTENT_MARKER.length();
            // Trimming is what advances the loop, since each helper finds only the first marker in
            // the string it gets.
            html = html.substring(endPos);
            beginPos = html.indexOf(BEGIN_CONTENT_MARKER);
        }
		return retval;
	}
	
	/**
     * Get the portlet's EntityKey.
     */
    private String getEntityKey(String html) {
       
    		String retval = null;

       	int beginPos = html.indexOf(BEGIN_CONTENT_MARKER)
                               + BEGIN_CONTENT_MARKER.length();
        // Minus one drops the closing quote: for ID="p7" followed by a space, the substring is p7.
        int endPos = html.indexOf(" ", beginPos) - 1;

        retval = html.substring(beginPos, endPos);
        return retval;
    }
    
    /**
     * Get the portlet html content between the BEGIN_CONTENT_MARKER and
     * END_CONTENT_MARKER.
     */
    private String getPortletContent(String html) throws Exception {

    		String retval = null;
        int beginContentMarker = html.indexOf(BEGIN_CONTENT_MARKER);
        int endContentMarker = html.indexOf(END_CONTENT_MARKER);
        
        if ((beginContentMarker > -1) && (endContentMarker > -1)) {
            endContentMarker += END_CONTENT_MARKER.length();
            // The returned block keeps both content markers around the portlet HTML.
            retval = html.substring(beginContentMarker, endContentMarker);
        }
        return retval;
    }

    /**
     * Removes the content between the markers.
     */
    private String removeFrameDecorations(String portletContent) {
    		
    		String retval = null;
        int beginFrameMarker = portletContent.indexOf(BEGIN_FRAME_DECORATIONS);    
        int endFrameMarker = portletContent.indexOf(END_FRAME_DECORATIONS);

        if ((beginFrameMarker > -1) && (endFrameMarker > -1)) {

            endFrameMarker += END_FRAME_DECORATIONS.length();

        	// Only the first decoration block is cut out, its two markers included.
        	retval = portletContent.substring(0, beginFrameMarker)
                         + portletContent.substring(endFrameMarker);
        } else {
        	retval = portletContent;
        }
        return retval;
    }
    
    /**
     * Get the portlet's EditUrl from the string between the BEGIN and END markers.
     */
    private String getPortletEditUrl(String html) {

    		String retval = null;
        int beginEditUrlMarker = html.indexOf(BEGIN_PORTLET_EDIT_URL); 
        int endEditUrlMarker = html.indexOf(END_PORTLET_EDIT_URL);

        if ((beginEditUrlMarker > -1) && ( endEditUrlMarker > -1)) {
        	   endEditUrlMarker += END_PORTLET_EDIT_URL.length();
            retval = html.substring(beginEditUrlMarker, endEditUrlMarker);
            // The edit URL keeps its own markers; one containing start.wiz is dropped and null is
            // returned, the same as when either marker is missing.
            if (retval.indexOf("start.wiz") > -1) {
                retval = null;
            }
        }
        return retval;
    }
}
