/*
 * Checks that ResourceBundleResolverImpl finds property files under the bundle name through the
 * portlet context. The language-and-country file must win over the language file. The mock context
 * serves two files from a map: getResource says which paths exist, and getResourceAsStream gives
 * their text.
 */
package com.ralnoro.portlet.container.client.impl;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.portlet.PortletContext;

import org.junit.Test;
import org.springframework.mock.web.portlet.MockPortletContext;

public class ResourceBundleResolverImplTest {

	@Test
	public void theBundleOfTheLocalesCountryComesBeforeThatOfItsLanguage() throws Exception {
		final Map<String, String> files = new HashMap<String, String>();
		files.put("/demo/Resources_de.properties", "greeting=Hallo");
		files.put("/demo/Resources_de_CH.properties", "greeting=Gruezi");
		PortletContext ctx = new MockPortletContext() {
			@Override
			public URL getResource(String path) throws MalformedURLException {
				// A path missing from the map gives null, as a servlet or portlet context does for
				// an absent resource.
				return files.containsKey(path) ? new URL("file:" + path) : null;
			}

			@Override
			public InputStream getResourceAsStream(String path) {
				// files.get gives null for an unknown path, so this would throw; it must only be
				// reached for paths that getResource reported.
				return new ByteArrayInputStream(files.get(path).getBytes());
			}
		};
		ResourceBundleResolverImpl resolver = new ResourceBundleResolverImpl();
		resolver.setBundleName("demo/Resources");
		// For de_CH both files exist and the country file's "Gruezi" wins. Locale.GERMANY is
		// de_DE, which has no file, so the lookup falls back to the de file's "Hallo".
		assertEquals("Gruezi", resolver.getResourceBundle(new Locale("de", "CH"), ctx, null, "Demo").getString("greeting"));
		assertEquals("Hallo", resolver.getResourceBundle(Locale.GERMANY, ctx, null, "Demo").getString("greeting"));
	}
}
