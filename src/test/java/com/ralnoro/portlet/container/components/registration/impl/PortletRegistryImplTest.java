/*
 * Registers portlets parsed from a portlet.xml string with PortletRegistryImpl and checks lookup,
 * persistence and reregistration. setUp builds one chain: a mock servlet context with context path
 * /Portal, a render state machine configured from the webapp, and an in-memory store behind the
 * preferences manager and persistence helper, followed by the registration factory and the
 * registry. The tests cover finding and storing registered portlets, refusing descriptors without
 * portlets, and keeping one registration per portlet until it is unregistered. They also check
 * that new preference defaults are taken when the preferences section has no id.
 */
package com.ralnoro.portlet.container.components.registration.impl;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.Locale;

import javax.portlet.PortletMode;

import org.junit.Before;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletContext;

import com.ralnoro.portal.data.model.Portlet;
import com.ralnoro.portal.data.model.Preference;
import com.ralnoro.portal.persistence.InMemoryPersistenceManager;
import com.ralnoro.portlet.container.common.impl.RenderStateMachineImpl;
import com.ralnoro.portlet.container.components.environment.extensions.impl.ExtensionManagerImpl;
import com.ralnoro.portlet.container.components.persistence.impl.PortletPersistenceHelperImpl;
import com.ralnoro.portlet.container.components.preferences.impl.PortletPreferencesManagerImpl;
import com.ralnoro.portlet.container.components.registration.Registration;
import com.ralnoro.portlet.container.components.registration.RegistrationQuery;
import com.ralnoro.portlet.container.oxm.PortletAppType;
import com.ralnoro.portlet.container.oxm.handler.PortletXmlHandler;
import com.ralnoro.portlet.container.runtime.extensions.RegistrationException;
import com.ralnoro.services.user.LocalUserContext;
import com.ralnoro.webapp.components.Logger;

public class PortletRegistryImplTest {

	/**
	 * Two portlets: ClockPortlet declares modes in mixed case, one of them config, and a read-only
	 * zone preference with a validator, inside a section that has an id. NewsPortlet declares only
	 * view.
	 */
	private static final String PORTLET_XML = "<?xml version=\"1.0\"?>\n"
			+ "<portlet-app xmlns=\"http://java.sun.com/xml/ns/portlet/portlet-app_2_0.xsd\" version=\"2.0\">\n"
			+ " <portlet>\n"
			+ "  <portlet-name>ClockPortlet</portlet-name>\n"
			+ "  <supports><mime-type>text/html</mime-type><portlet-mode>VIEW</portlet-mode>"
			+ "<portlet-mode>edit</portlet-mode><portlet-mode>config</portlet-mode></supports>\n"
			+ "  <portlet-preferences id=\"clock\">\n"
			+ "   <preference><name>zone</name><value>UTC</value><read-only>true</read-only></preference>\n"
			+ "   <preferences-validator>com.example.ZoneValidator</preferences-validator>\n"
			+ "  </portlet-preferences>\n"
			+ " </portlet>\n"
			+ " <portlet><portlet-name>NewsPortlet</portlet-name>"
			+ "<supports><mime-type>text/html</mime-type><portlet-mode>view</portlet-mode></supports></portlet>\n"
			+ "</portlet-app>";

	/**
	 * Shared by the state machine and the registry, so a registration's servlet context is this
	 * same object.
	 */
	private MockServletContext container;
	private PortletPersistenceHelperImpl persistenceHelper;
	private PortletRegistryImpl registry;

	@Before
	public void setUp() throws Exception {
		// Container and portlet application are one web application, as in the Portal webapp.
		container = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
		container.setContextPath("/Portal");
		RenderStateMachineImpl renderStateMachine = new RenderStateMachineImpl();
		renderStateMachine.setServletContext(container);
		renderStateMachine.setConfigFile("/WEB-INF/render-state-machine.xml");
		renderStateMachine.init();

		Logger logger = new Logger();
		LocalUserContext user = new LocalUserContext("portalContainer", Collections.singletonList("SASAdministrators"));
		InMemoryPersistenceManager store = new InMemoryPersistenceManager();
		PortletPreferencesManagerImpl preferencesManager = new PortletPreferencesManagerImpl(user, store, logger);
		// The preferences manager and the persistence helper share one user and one in-memory
		// store, so what registration stores can be read back through
		// persistenceHelper.findPortlet.
		persistenceHelper = new PortletPersistenceHelperImpl(user, store, preferencesManager, logger);
		RegistrationFactoryImpl factory = new RegistrationFactoryImpl(persistenceHelper, renderStateMachine,
				new ExtensionManagerImpl(logger, store, null), logger);
		registry = new PortletRegistryImpl(factory, persistenceHelper, logger);
		registry.setServletContext(container);
	}

	private static RegistrationQuery query(String webApp, String portletName) {
		RegistrationQuery query = new RegistrationQuery();
		query.setWebAppContextName(webApp);
		query.setPortletName(portletName);
		return query;
	}

	private static PortletAppType parse(String xml) {
		return new PortletXmlHandler().getPortletAppType(xml);
	}

	@Test
	public void portletXmlIsStoredRegisteredAndFoundByQuery() throws Exception {
		registry.register("Portal", parse(PORTLET_XML), Locale.ENGLISH);

		Registration clock = registry.lookup(query("Portal", "ClockPortlet"));
		assertNotNull(clock);
		assertNotNull(registry.lookup(query("Portal", "NewsPortlet")));
		assertNull(registry.lookup(query("Portal", "WeatherPortlet")));
		// The same portlet name under another web application is not found, so a lookup has to
		// match both names.
		assertNull(registry.lookup(query("Other", "ClockPortlet")));

		assertEquals("/Portal", clock.getContextPath());
		assertSame(container, clock.getServletContext());
		assertTrue(clock.isMimeTypeSupported("text/html"));
		// Declared modes count only where the render state machine knows them too.
		assertTrue(clock.isModeSupported(PortletMode.VIEW));
		// Matched although the XML declares "edit" in lower case and "VIEW" in upper case, so mode
		// names match regardless of case.
		assertTrue(clock.isModeSupported(PortletMode.EDIT));
		assertFalse(clock.isModeSupported(new PortletMode("config")));
		assertFalse(clock.isModeSupported(PortletMode.HELP));

		Portlet stored = persistenceHelper.findPortlet("Portal", "ClockPortlet");
		// The registration carries the stored portlet's model, identified by the same id.
		assertEquals(stored.getId(), clock.getPortletModel().getId());
		assertEquals("com.example.ZoneValidator", stored.getPreferenceValidator());
		Preference zone = stored.getPreferences().iterator().next();
		assertEquals("zone", zone.getName());
		assertTrue(zone.isReadOnly());
		assertEquals(Collections.singletonList("UTC"), zone.getDefaultValues());
		// Both portlets share one context, yet the size is 2, so there is an entry for each
		// registered portlet.
		assertEquals(2, registry.getAllRegisteredServletContexts().size());
	}

	@Test
	public void descriptorWithoutPortletsIsRefused() {
		// Covers both a descriptor with no portlet elements and text that is not XML.
		for (String xml : new String[] {"<portlet-app/>", "not xml at all"}) {
			try {
				registry.register("Portal", parse(xml), Locale.ENGLISH);
				fail("registered a descriptor without portlets: " + xml);
			} catch (RegistrationException expected) {
			}
		}
		// Refused descriptors leave no registration behind.
		assertTrue(registry.getAllRegisteredServletContexts().isEmpty());
	}

	@Test
	public void samePortletIsRegisteredOnceAndAgainAfterUnregister() throws Exception {
		registry.register("Portal", parse(PORTLET_XML), Locale.ENGLISH);
		Registration first = registry.lookup(query("Portal", "ClockPortlet"));
		registry.register("Portal", parse(PORTLET_XML), Locale.ENGLISH);
		// Registering the same descriptor again keeps the first Registration object and adds no
		// context entry.
		assertSame(first, registry.lookup(query("Portal", "ClockPortlet")));
		assertEquals(2, registry.getAllRegisteredServletContexts().size());

		// A portlet application that is reloaded unregisters and registers its portlets again.
		registry.unregister("Portal", "ClockPortlet");
		assertNull(registry.lookup(query("Portal", "ClockPortlet")));
		registry.register("Portal", parse(PORTLET_XML), Locale.ENGLISH);
		Registration again = registry.lookup(query("Portal", "ClockPortlet"));
		assertNotNull(again);
		// The persisted portlet keeps its id across unregister and register.
		assertEquals(first.getPortletModel().getId(), again.getPortletModel().getId());
	}

	@Test
	public void reregistrationMergesPreferencesOfASectionWithoutId() throws Exception {
		// Removing the id attribute leaves the preferences section without an id, which is the
		// case whose defaults this test expects to merge.
		String xml = PORTLET_XML.replace(" id=\"clock\"", "");
		registry.register("Portal", parse(xml), Locale.ENGLISH);
		registry.unregister("Portal", "ClockPortlet");
		// The reloaded descriptor changes the zone default from UTC to CET, and the stored
		// preference must then show CET.
		registry.register("Portal", parse(xml.replace("UTC", "CET")), Locale.ENGLISH);

		Preference zone = persistenceHelper.findPortlet("Portal", "ClockPortlet").getPreferences().iterator().next();
		assertEquals(Collections.singletonList("CET"), zone.getDefaultValues());
	}
}
