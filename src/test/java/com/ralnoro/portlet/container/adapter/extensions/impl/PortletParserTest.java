/*
 * Checks that PortletParser.parse splits a legacy portal page into a map keyed by the ID in each
 * begin-content marker. Each value holds the markup between that marker and the next end-content
 * marker. Frame decorations are left out of the content, and the edit-URL block is given apart
 * with its own markers. An edit link that starts the wizard comes back as null, and a page without
 * markers gives an empty map.
 */
package com.ralnoro.portlet.container.adapter.extensions.impl;

import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;

public class PortletParserTest {

	@Test
	public void pageIsSplitIntoPortletsByEntityKey() throws Exception {
		// Two marked sections, with text before, between and after them, so content must stop at
		// each end marker and text outside the markers must reach neither portlet.
		String page = "<html><body><div id=\"banner\">Legacy portal</div>\n"
				+ "<!-- BEGIN_PORTLET_CONTNET ID=\"PS.News\" -->\n"
				+ "<!-- BEGIN_PORTLET_FRAME_DECORATIONS --><div class=\"title\">News</div><!-- END_PORTLET_FRAME_DECORATIONS -->\n"
				+ "<!-- BEGIN_PORTLET_EDIT_URL --><a href=\"/Legacy/editPortlet.do?id=1\">Edit</a><!-- END_PORTLET_EDIT_URL -->\n"
				+ "<p>Today's news</p>\n"
				+ "<!-- END_PORTLET_CONTENT -->\n"
				+ "<!-- BEGIN_PORTLET_CONTNET ID=\"PS.Links\" -->\n"
				+ "<!-- BEGIN_PORTLET_EDIT_URL --><a href=\"/Legacy/start.wiz\">Edit</a><!-- END_PORTLET_EDIT_URL -->\n"
				+ "<ul><li>Link</li></ul>\n"
				+ "<!-- END_PORTLET_CONTENT -->\n"
				+ "</body></html>";

		Map<String, ParsedPortlet> portlets = new PortletParser().parse(page);

		assertEquals(2, portlets.size());
		ParsedPortlet news = portlets.get("PS.News");
		assertTrue(news.getPortletContent().contains("<p>Today's news</p>"));
		// The title sits inside the frame-decoration block, so its absence shows that block is cut
		// from the content.
		assertFalse(news.getPortletContent().contains("News</div>"));
		assertFalse(news.getPortletContent().contains("Legacy portal"));
		assertFalse(news.getPortletContent().contains("Link"));
		// The edit URL keeps its begin and end markers; it is not reduced to the href.
		assertEquals("<!-- BEGIN_PORTLET_EDIT_URL --><a href=\"/Legacy/editPortlet.do?id=1\">Edit</a><!-- END_PORTLET_EDIT_URL -->",
				news.getPortletEditUrl());
		ParsedPortlet links = portlets.get("PS.Links");
		assertTrue(links.getPortletContent().contains("<ul><li>Link</li></ul>"));
		// "Today's news" belongs to the first section, so this shows the second section starts
		// after the first one's end marker.
		assertFalse(links.getPortletContent().contains("news"));
		// An edit URL that starts the wizard is not offered.
		assertNull(links.getPortletEditUrl());
	}

	@Test
	public void pageWithoutMarkersHasNoPortlets() throws Exception {
		assertTrue(new PortletParser().parse("<html><body><p>Sign in</p></body></html>").isEmpty());
	}
}
