package com.ralnoro.portlet.container.adapter.transform;

import com.ralnoro.portlet.container.runtime.extensions.adapter.ClientState;

import java.io.StringReader;
import java.io.StringWriter;

import org.apache.xerces.xni.parser.XMLDocumentFilter;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.cyberneko.html.HTMLConfiguration;
import org.cyberneko.html.filters.Writer;

/**
 * Rewrites legacy portal HTML so that its links, forms and resources go through the calling
 * portlet's proxy URL. The HTML is parsed as a fragment by NekoHTML, passed through
 * PortletResourcesFilter and written back out.
 */
public class Transformer {

	public Transformer() {
	}

	/**
	 * Each call builds its own TransformTags and TagFactory, so per-page state such as the form
	 * hidden field does not carry over between calls.
	 */
	public String transform(String html, String legacyBaseUrl, ClientState clientState) throws Exception {
		TransformTags transformTags = new TransformTags(legacyBaseUrl, clientState.getPortletProxyUrl(),
				clientState.getViewItemUrl());
		TagFactory tagFactory = new TagFactory(transformTags);

		HTMLConfiguration config = new HTMLConfiguration();
		// TagFactory keys its handlers by upper-case tag name, and the rewriters look attributes up
		// by lower-case name.
		config.setProperty("http://cyberneko.org/html/properties/names/elems", "upper");
		config.setProperty("http://cyberneko.org/html/properties/names/attrs", "lower");
		// Tags are passed on as written: no HTML or BODY is added around the fragment, and a start
		// tag that a rewriter replaces is not seen twice, which balancing would close or drop.
		config.setFeature("http://cyberneko.org/html/features/balance-tags", false);

		StringWriter out = new StringWriter();
		// Order matters: PortletResourcesFilter sees each event before Writer, so the written HTML
		// is the rewritten one.
		XMLDocumentFilter[] filters = {
				new PortletResourcesFilter(config, tagFactory),
				new Writer(out, "UTF-8") };
		config.setProperty("http://cyberneko.org/html/properties/filters", filters);

		config.parse(new XMLInputSource(null, null, null, new StringReader(html), "UTF-8"));

		return out.toString();
	}
}
