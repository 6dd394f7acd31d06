/*
 * Checks that RenderStateMachineImpl.init reads its XML rules through the servlet context and
 * keeps only consistent ones. A mode-state combination counts only if both the mode and the state
 * are in the supported lists. A missing file, a file lacking one of the sections, or XML that does
 * not parse makes init throw IllegalArgumentException. load sets the context and file path before
 * calling init.
 */
package com.ralnoro.portlet.container.common.impl;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;

import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

public class RenderStateMachineImplTest {

	/**
	 * init reads the file, so the context and file path must be set before it.
	 */
	private static RenderStateMachineImpl load(MockServletContext context, String configFile) {
		RenderStateMachineImpl machine = new RenderStateMachineImpl();
		machine.setServletContext(context);
		machine.setConfigFile(configFile);
		machine.init();
		return machine;
	}

	/** A servlet context that serves one file, /rsm.xml, with the given text. */
	private static MockServletContext serving(final String xml) {
		return new MockServletContext() {
			@Override
			public InputStream getResourceAsStream(String path) {
				// Any other path gives null, as a real servlet context does for a missing
				// resource.
				return "/rsm.xml".equals(path) ? new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)) : null;
			}
		};
	}

	@Test
	public void combinationsKeepOnlyDeclaredModesAndStates() {
		RenderStateMachineImpl machine = load(serving("<container><render-state-machine>"
				+ "<supported-window-states><window-state name=\"normal\"/><window-state name=\"maximized\"/></supported-window-states>"
				+ "<supported-portlet-modes><portlet-mode name=\"view\"/><portlet-mode name=\"edit\"/></supported-portlet-modes>"
				+ "<valid-mode-state-combinations>"
				+ "<portlet-mode name=\"view\"><window-state name=\"normal\"/><window-state name=\"maximized\"/>"
				+ "<window-state name=\"minimized\"/></portlet-mode>"
				+ "<portlet-mode name=\"edit\"><window-state name=\"normal\"/></portlet-mode>"
				+ "<portlet-mode name=\"help\"><window-state name=\"normal\"/></portlet-mode>"
				+ "</valid-mode-state-combinations></render-state-machine></container>"), "/rsm.xml");

		// View and maximized are both declared and supported.
		assertTrue(machine.isCombinationValid(PortletMode.VIEW, WindowState.MAXIMIZED));
		assertTrue(machine.isCombinationValid(PortletMode.EDIT, WindowState.NORMAL));
		assertFalse(machine.isCombinationValid(PortletMode.EDIT, WindowState.MAXIMIZED));
		// Minimized is listed under view but is not a supported state, so the pair is dropped.
		assertFalse(machine.isCombinationValid(PortletMode.VIEW, WindowState.MINIMIZED));
		assertFalse(machine.isWindowStateSupported(WindowState.MINIMIZED));
		assertFalse(machine.isPortletModeSupported(PortletMode.HELP));
		// Help has a combination but is not a supported mode, so it is invalid too.
		assertFalse(machine.isCombinationValid(PortletMode.HELP, WindowState.NORMAL));
	}

	@Test(expected = IllegalArgumentException.class)
	public void missingConfigFileFailsInit() {
		// The context serves only /rsm.xml, so this path reads as missing.
		load(serving(""), "/WEB-INF/missing.xml");
	}

	@Test
	public void fileMissingASectionOrNotParsedFailsInit() {
		// The first text has only the window-state section; the second is unclosed XML.
		for (String xml : new String[] {"<container><render-state-machine><supported-window-states>"
				+ "<window-state name=\"normal\"/></supported-window-states></render-state-machine></container>",
				"<container><render-state-machine>"}) {
			try {
				load(serving(xml), "/rsm.xml");
				fail("init accepted " + xml);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
