/*
 * Checks that PortletXmlRegistryImpl keeps one static instance: createInstance refuses a second
 * one until destroy clears it. IdleListener is a PortletXmlRegistry with empty methods that only
 * fills createInstance's argument.
 */
package com.ralnoro.portlet.container.runtime.extensions;

import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class PortletXmlRegistryImplTest {

	private static class IdleListener implements PortletXmlRegistry {
		public void registerPortletXml(String ctx, String xml, Locale locale) {
		}

		public void unregisterPortletXml(String ctx, String xml) {
		}
	}

	@After
	public void tearDown() {
		// Destroying after each test keeps the static instance from carrying into the next test,
		// where createInstance would otherwise throw.
		PortletXmlRegistryImpl.destroy();
	}

	@Test
	public void aSecondInstanceIsRefusedUntilDestroyed() {
		PortletXmlRegistryImpl.createInstance(new IdleListener());
		try {
			PortletXmlRegistryImpl.createInstance(new IdleListener());
			fail("second instance was created");
		} catch (IllegalStateException expected) {
		}
		PortletXmlRegistryImpl.destroy();
		assertNull(PortletXmlRegistryImpl.getInstance());
		assertNotNull(PortletXmlRegistryImpl.createInstance(new IdleListener()));
	}
}
