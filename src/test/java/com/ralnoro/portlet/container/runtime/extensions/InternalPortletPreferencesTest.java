/*
 * Checks InternalPortletPreferences against two defined preferences, rebuilt before each test by
 * setUp. One is an editable width whose stored value 250 overrides its default 100, and the other
 * is a read-only locked key. The tests cover refused writes and resets on the read-only key,
 * per-key writes where an unknown key becomes a new preference, reset back to the stored value,
 * validation during store, and the canStore switch.
 */
package com.ralnoro.portlet.container.runtime.extensions;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import javax.portlet.PortletPreferences;
import javax.portlet.PreferencesValidator;
import javax.portlet.ReadOnlyException;
import javax.portlet.ValidatorException;

import org.junit.Before;
import org.junit.Test;

public class InternalPortletPreferencesTest {

	/** Refuses any "width" that is not a number, as a portlet's validator would. */
	public static class NumericWidthValidator implements PreferencesValidator {
		/**
		 * Reads width with "0" as the fallback, so a missing width passes. Only text that
		 * Integer.parseInt rejects, such as "wide", raises a ValidatorException that names the
		 * key.
		 */
		public void validate(PortletPreferences prefs) throws ValidatorException {
			try {
				Integer.parseInt(prefs.getValue("width", "0"));
			} catch (NumberFormatException e) {
				throw new ValidatorException("width", null);
			}
		}
	}

	private InternalPortletPreferences prefs;

	@Before
	public void setUp() {
		SimplePreference width = new SimplePreference();
		width.setName("width");
		width.setDefaultValue("100");
		SimplePreference locked = new SimplePreference();
		locked.setName("locked");
		// isReadOnly(true) is the call that marks locked here; readOnlyKeysRefuseWritesAndReset
		// relies on it when it asserts isReadOnly("locked").
		locked.isReadOnly(true);
		locked.setDefaultValue("fixed");
		Map<String, SimplePreference> defs = new HashMap<String, SimplePreference>();
		defs.put("width", width);
		defs.put("locked", locked);
		Map<String, SimplePreferenceInstance> stored = new HashMap<String, SimplePreferenceInstance>();
		// Only width has a stored instance, holding 250, so a reset of width must give 250 rather
		// than the default 100. No test here checks the 7L argument.
		stored.put("width", new SimplePreferenceInstance(width, new String[] {"250"}, 7L));
		prefs = new InternalPortletPreferences(defs, stored);
	}

	@Test
	public void readOnlyKeysRefuseWritesAndReset() throws Exception {
		assertTrue(prefs.isReadOnly("locked"));
		try {
			prefs.setValue("locked", "other");
			fail("read-only preference was written");
		} catch (ReadOnlyException expected) {
		}
		try {
			prefs.reset("locked");
			fail("read-only preference was reset");
		} catch (ReadOnlyException expected) {
		}
		// After both refusals the default "fixed" is still read, so a refused write or reset
		// leaves the value as it was.
		assertEquals("fixed", prefs.getValue("locked", null));
	}

	@Test
	public void valuesAreKeptPerKeyAndUnknownKeysBecomeNewPreferences() throws Exception {
		prefs.setValue("width", "300");
		prefs.setValues("colours", new String[] {"red", "blue"});
		assertEquals("300", prefs.getValue("width", null));
		assertArrayEquals(new String[] {"red", "blue"}, prefs.getValues("colours", null));
		// height is neither defined nor stored, so the caller's fallback "dflt" comes back.
		assertEquals("dflt", prefs.getValue("height", "dflt"));
		assertTrue(prefs.getNewPreferences().containsKey("colours"));
		// Two updated instances, width and colours: one for each key written in this test.
		assertEquals(2, prefs.getUpdatedInstances().size());
		// getMap holds each value as a String array and already shows the pending 300, not the
		// stored 250.
		assertArrayEquals(new String[] {"300"}, prefs.getMap().get("width"));
	}

	@Test
	public void resetDropsPendingChangesAndRestoresTheStoredValue() throws Exception {
		// colour is unknown, so setValue makes it a new preference. The reset below must then drop
		// both the new entry and the updated instance, which leaves null.
		prefs.setValue("colour", "red");
		prefs.reset("colour");
		assertNull(prefs.getValue("colour", null));
		assertFalse(prefs.getNewPreferences().containsKey("colour"));
		assertTrue(prefs.getUpdatedInstances().isEmpty());
		prefs.setValue("width", "300");
		prefs.reset("width");
		// width had a stored 250, so reset restores that value, not the pending 300 and not the
		// default 100.
		assertEquals("250", prefs.getValue("width", null));
	}

	@Test
	public void storeRunsTheValidatorAndRefusesInvalidValues() throws Exception {
		prefs.setValidatorClassName(NumericWidthValidator.class.getName());
		// Writing "wide" does not throw here, so the validator runs only at store.
		prefs.setValue("width", "wide");
		try {
			prefs.store();
			fail("invalid width was accepted");
		} catch (ValidatorException expected) {
		}
		// A refused store leaves isReadyForStorage false; the later valid store with 400 turns it
		// true.
		assertFalse(prefs.isReadyForStorage());
		prefs.setValue("width", "400");
		prefs.store();
		assertTrue(prefs.isReadyForStorage());
	}

	@Test(expected = IllegalStateException.class)
	public void storeIsRefusedWhenStoringIsNotAllowed() throws Exception {
		// With canStore(false), store must end in IllegalStateException, as the expected attribute
		// requires.
		prefs.canStore(false);
		prefs.store();
	}
}
