package com.ralnoro.portlet.container.adapter.transform;

import static org.junit.Assert.*;

import org.junit.Test;

import com.ralnoro.portlet.container.runtime.extensions.adapter.ClientState;

public class TransformerTest {

	private static final String LEGACY = "http://localhost:8080/Legacy/";
	private static final String PROXY = "http://localhost:8080/Portal/adapter?adapter.action=proxy&window=7";

	@Test
	public void linksFormsAndImagesGoThroughTheProxy() throws Exception {
		ClientState clientState = new ClientState();
		clientState.setPortletProxyUrl(PROXY);
		String html = "<div><p>Back to <a href=\"" + LEGACY + "navigate.do?PortalPage=P1\">Home</a> or search:</p>"
				+ "<img src=\"/Legacy/images/logo.gif\" alt=\"Logo\">"
				+ "<form action=\"search.do\" method=\"post\"><input type=\"text\" name=\"q\"></form></div>";

		String out = new Transformer().transform(html, LEGACY, clientState);

		assertEquals("<DIV><P>Back to <A href=\"http://localhost:8080/Portal/adapter?adapter.action=forward&window=7"
				+ "&adapter.legacy.url=" + LEGACY + "navigate.do&PortalPage=P1\">Home</A> or search:</P>"
				+ "<IMG src=\"" + LEGACY + "images/logo.gif\" alt=\"Logo\">"
				+ "<FORM action=\"" + PROXY + "&adapter.legacy.url=" + LEGACY + "search.do&adapter.legacy.post=true\" method=\"post\">"
				+ "<INPUT type=\"text\" name=\"q\"></FORM></DIV>", out);
	}
}
