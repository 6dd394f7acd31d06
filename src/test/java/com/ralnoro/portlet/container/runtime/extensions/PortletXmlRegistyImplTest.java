package com.ralnoro.portlet.container.runtime.extensions;

import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class PortletXmlRegistyImplTest {

	private static class IdleListener implements PortletXmlRegisty {
		public void registerPortletXml(String ctx, String xml, Locale locale) {
		}

		public void unregisterPortletXml(String ctx, String xml) {
		}
	}

	@After
	public void tearDown() {
		PortletXmlRegistyImpl.destroy();
	}

	@Test
	public void aSecondInstanceIsRefusedUntilDestroyed() {
		PortletXmlRegistyImpl.createInstance(new IdleListener());
		try {
			PortletXmlRegistyImpl.createInstance(new IdleListener());
			fail("second instance was created");
		} catch (IllegalStateException expected) {
		}
		PortletXmlRegistyImpl.destroy();
		assertNull(PortletXmlRegistyImpl.getInstance());
		assertNotNull(PortletXmlRegistyImpl.createInstance(new IdleListener()));
	}
}
