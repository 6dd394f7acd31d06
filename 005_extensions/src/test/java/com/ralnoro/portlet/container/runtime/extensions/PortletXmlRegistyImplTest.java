package com.ralnoro.portlet.container.runtime.extensions;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class PortletXmlRegistyImplTest {

	private static class RecordingListener implements PortletXmlRegisty {
		final List<String> calls = new ArrayList<String>();

		public void registerPortletXml(String ctx, String xml, Locale locale) throws RegistrationException {
			if (xml == null)
				throw new RegistrationException("no portlet.xml");
			calls.add("register " + ctx + " " + xml + " " + locale);
		}

		public void unregisterPortletXml(String ctx, String xml) {
			calls.add("unregister " + ctx + " " + xml);
		}
	}

	@After
	public void tearDown() {
		PortletXmlRegistyImpl.destroy();
	}

	@Test
	public void registrationsAreHandedToTheListener() throws Exception {
		RecordingListener listener = new RecordingListener();
		PortletXmlRegisty registy = PortletXmlRegistyImpl.createInstance(listener);
		assertSame(registy, PortletXmlRegistyImpl.getInstance());
		registy.registerPortletXml("Portal", "<portlet-app/>", Locale.ENGLISH);
		registy.unregisterPortletXml("Portal", "<portlet-app/>");
		assertEquals("register Portal <portlet-app/> en", listener.calls.get(0));
		assertEquals("unregister Portal <portlet-app/>", listener.calls.get(1));
		try {
			registy.registerPortletXml("Portal", null, Locale.ENGLISH);
			fail("listener's refusal was lost");
		} catch (RegistrationException expected) {
		}
	}

	@Test
	public void aSecondInstanceIsRefusedUntilDestroyed() {
		PortletXmlRegistyImpl.createInstance(new RecordingListener());
		try {
			PortletXmlRegistyImpl.createInstance(new RecordingListener());
			fail("second instance was created");
		} catch (IllegalStateException expected) {
		}
		PortletXmlRegistyImpl.destroy();
		assertNull(PortletXmlRegistyImpl.getInstance());
		assertNotNull(PortletXmlRegistyImpl.createInstance(new RecordingListener()));
	}
}
