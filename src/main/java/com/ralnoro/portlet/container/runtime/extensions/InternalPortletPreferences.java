package com.ralnoro.portlet.container.runtime.extensions;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.portlet.PortletPreferences;
import javax.portlet.PreferencesValidator;
import javax.portlet.ReadOnlyException;
import javax.portlet.ValidatorException;

/**
 * Implementation of the PortletPreferences interface for use 
 * within the runtime container.
 * <p>
 * This class primarily focuses on the maintenance of control
 * logic around the underlying Map interface implemented by
 * the class.
 * 
 * 
 */
public class InternalPortletPreferences implements PortletPreferences {
	/**
	 * Preference definitions as loaded, keyed by name. Writes never change this map; changes go
	 * into the pending maps below.
	 */
	private Map<String, SimplePreference> _preferences;
	/**
	 * Snapshot of the instances as first supplied. reset copies entries back from here into
	 * _instances.
	 */
	private Map<String, SimplePreferenceInstance> _startingInstances;
	/**
	 * Stored instances that have not been touched. setValue and setValues move an entry out of
	 * here into _updatedInstances, so a key is never in both maps.
	 */
	private Map<String, SimplePreferenceInstance> _instances;
	/**
	 * Definitions created by writes to keys that have no loaded definition; they are waiting to be
	 * persisted.
	 */
	private Map<String, SimplePreference> _newPreferences;
	/**
	 * Modified instances waiting to be persisted. Reads look here first so pending writes hide
	 * older stored values.
	 */
	private Map<String, SimplePreferenceInstance> _updatedInstances;
	private String _validatorClassName;
	/**
	 * Defaults to true; when false, store() throws IllegalStateException.
	 */
	private boolean _canStore = true;
	/**
	 * Set only after a store() call passes validation; nothing in this class clears it.
	 */
	private boolean _isReadyForStorage = false;

	
	/**
	 * Constructs a new InternalPortletPreferences object.
	 */
	public InternalPortletPreferences() {
		_preferences = new HashMap<String, SimplePreference>();
		_startingInstances = new HashMap<String, SimplePreferenceInstance>();
		_instances = new HashMap<String, SimplePreferenceInstance>();
		_newPreferences = new HashMap<String, SimplePreference>();
		_updatedInstances = new HashMap<String, SimplePreferenceInstance>();
	}
	
	/**
	 * Constructs a new InternalPortletPreferences object with
	 * a predetermined set of preference definitions and 
	 * instances.
	 * 
	 * @param prefs The preference definitions.
	 * @param instances Instance data for specified preferences.
	 */
	public InternalPortletPreferences(Map<String, SimplePreference> prefs, Map<String, SimplePreferenceInstance> instances) {
		this();
		setPreferences(prefs);
		setInstances(instances);
	}
	
	
	/**
	 * Specifies the set of predetermined preference definitions.
	 * No check is made as to whether one of the definitions already
	 * exists in this InternalPortletPreferences object. All the values
	 * from the newly added Map will be added to the set of existing
	 * preference definitions, overriding the current ones.
	 * 
	 * @param prefs The new set of preference definitions.
	 */
	public void setPreferences(Map<String, SimplePreference> prefs) {
		// Entries are added on top of existing ones, so a duplicate key replaces the earlier
		// definition and nothing is ever removed.
		_preferences.putAll(prefs);
	}
	
	/**
	 * Retrieves the current set of preference definitions.
	 * 
	 * @return a Map containing the set of preference definitions.
	 */
	public Map<String, SimplePreference> getPreferences() {
		return _preferences;
	}
	
	/**
	 * Sets a predetermined list of preference instances.
	 * No check is made as to whether one of the instances already
	 * exists in this InternalPortletPreferences object. All the 
	 * values from the newly added Map will be added to the set of 
	 * existing preference instances, overriding the current 
	 * ones.
	 * 
	 * @param instances The list of preference instances to
	 * 		  add to this InternalPortletPreferences object.
	 */
	public void setInstances(Map<String, SimplePreferenceInstance> instances) {
		_instances.putAll(instances);
		// The starting snapshot holds the same instance objects, not copies; setValue and setValues
		// therefore change a copy of a stored instance, so reset restores the starting value.
		_startingInstances.putAll(instances);
	}
	
	/**
	 * Retrieves the current list of preference instances.
	 * 
	 * @return the preference instances.
	 */
	public Map<String, SimplePreferenceInstance> getInstances() {
		return _instances;
	}
	
	/**
	 * Defines the class that represents the validator 
	 * the InternalPortletPreferences object must
	 * run prior to modifications actually being committed
	 * to a store. If no such validator has been defined,
	 * no validation is run prior to commit.
	 * 
	 * @param className The name of a Java class that
	 * 		  implements the <code>PreferencesValidator</code>
	 * 		  interface.
	 */
	public void setValidatorClassName(String className) {
		_validatorClassName = className;
	}
	
	/**
	 * Specifies whether the state storage operations should
	 * be considered valid for this InternalPortletPreferences 
	 * object.
	 *
	 * @param  flag <code>true</code> if a portlet should be 
	 * 			    allowed to store, <code>false</code>,
	 * 			    otherwise.
	 */
	public void canStore(boolean flag) {
		_canStore = flag;
	}
	
	/**
	 * Returns an indication of whether a portlet should be
	 * allowed to store state modifications in this object.
	 * 
	 * @return <code>true</code> if a portlet should be 
	 * 			    allowed to store, <code>false</code>,
	 * 			    otherwise.
	 */
	public boolean canStore() {
		return _canStore;
	}
	
	/**
	 * Checks if the preference is read-only. A preference is 
	 * considered to be read only if its preference definition
	 * is marked as such.
	 * 
	 * @param  key The key identifying the preference whose
	 * 		   read-only property is to be checked.
	 * @return <code>true</code> if the preference is read-only,
	 * 		   <code>false</code> otherwise.
	 */
	public boolean isReadOnly(String key) {
		// A null key is rejected, the same way the other accessors on this class handle it.
		if(key == null) {
			throw new IllegalArgumentException();
		}
		boolean retval = false;

		// An unknown key counts as writable; writing to it creates a new definition.
		SimplePreference sp = _preferences.get(key);
		if(sp != null) {
			retval = sp.isReadOnly();
		} 

		return retval;
	}
	
	/**
	 * Returns the value associated with the key.
	 * The default value is returned if no value exists
	 * or can be found.
	 * 
	 * @param  key The key that identifies the preference 
	 * 		   whose value is to be returned.
	 * @param  defaultValue Value to be returned if no
	 * 		   value can be found for the desired key.
	 * @return the value identified by the provided key,
	 * 		   or the provided <code>defaultValue</code>
	 * 		   if no value exists.
	 */
	public String getValue(String key, String defaultValue) {
		String retval = defaultValue;

		if(key == null) {
			throw new IllegalArgumentException();
		}

		// Lookup order is pending instance, stored instance, new definition default, loaded
		// definition default, then the caller's default.
		SimplePreferenceInstance spi = _updatedInstances.get(key);
		if(spi == null) {
			spi = _instances.get(key);
		}
		if(spi != null) {
			retval = spi.getValue();
		} else {
			SimplePreference sp = _newPreferences.get(key);
			if(sp == null) {
				sp = _preferences.get(key);
			}
			if(sp != null) {
				String defaultVal = sp.getDefaultValue();
				// An empty default string is treated as unset, so the caller's defaultValue wins.
				// For example, a definition default of "" with a call getValue(k, "x") returns
				// "x".
				if(defaultVal != null && defaultVal.length() > 0) {
					retval = defaultVal;
				}
			}
		}
		// Covers an instance whose first value is null, for instance after setValues(null) or
		// setValue(null).
		if(retval == null) {
			retval = defaultValue;
		}
		return retval;
	}
	
	/**
	 * Returns the value (array) associated with the key.
	 * The default value is returned if no value exists
	 * or can be found. The values referred to by their
	 * default value or the value passed in will be 
	 * returned by reference, and their content should not
	 * be altered.
	 * 
	 * @param  key The key that identifies the preference 
	 * 		   whose value is to be returned.
	 * @param  defaultValues Value to be returned if no
	 * 		   value can be found for the desired key.
	 * @return the value identified by the provided key,
	 * 		   or the provided <code>defaultValues</code>
	 * 		   if no value exists.
	 */
	public String[] getValues(String key, String[] defaultValues) {
		String[] retval = defaultValues;

		if(key == null) {
			throw new IllegalArgumentException();
		}
		
		SimplePreferenceInstance spi = _updatedInstances.get(key);
		if(spi == null) {
			spi = _instances.get(key);
		}
		if(spi != null) {
			// Returns the instance's internal array with no copy, so changes a caller makes to it
			// alter the stored value.
			retval = spi.getValues();
		} else {
			SimplePreference sp = _newPreferences.get(key);
			if(sp == null) {
				sp = _preferences.get(key);
			}
			if(sp != null) {
				String[] values = sp.getDefaultValues();
				// A single empty-string default means "no default". A definition holding {""}
				// yields defaultValues, while {"", "a"} is returned unchanged. A null element at
				// index 0 would throw a NullPointerException.
				if(values != null && ! (values.length == 1 && values[0].length() == 0)) {
					retval = values;
				} else {
					retval = defaultValues;
				}
			}
		}
		if(retval == null) {
			retval = defaultValues;
		}

		return retval;
	}
	
	/**
	 * Associates the specified value with the specified key.
	 * 
	 * @param  key The key to associate with the specified
	 * 		   <code>value</code>
	 * @param  value The value to associate with the specified
	 * 		   <code>key</code>
	 * 
	 * @throws ReadOnlyException if the key identifies
	 * 		   a preference that has been marked read-only.
	 */
	public void setValue(String key, String value) throws ReadOnlyException {
		if(key == null) {
			throw new IllegalArgumentException();
		}
		// This check covers only the loaded definitions. The checks below also catch definitions
		// reached through an instance or through _newPreferences.
		if(this.isReadOnly(key)) {
			throw new ReadOnlyException(key);
		}
		
		SimplePreference sp = null;
		SimplePreferenceInstance spi = _updatedInstances.get(key);
		if(spi == null) {
			// The stored instance is taken out of _instances, so from this point a copy of it exists
			// only in _updatedInstances. getMap and later reads then see the new value.
			spi = _instances.remove(key);
			if(spi != null) {
				spi = new SimplePreferenceInstance(spi.getDefinition(), spi.getValues(), spi.getInstanceId());
			}
		} 
		if(spi != null) {
			if(spi.getDefinition().isReadOnly()) {
				throw new ReadOnlyException(key);
			}
			spi.setValue(value);
			_updatedInstances.put(key, spi);
		} else {
			sp = _newPreferences.get(key);
			if(sp == null) {
				sp = _preferences.get(key);
			}
			
			if(sp != null) {
				if(sp.isReadOnly()) {
					throw new ReadOnlyException(key);
				}
				spi = new SimplePreferenceInstance();
				spi.setDefinition(sp);
				spi.setValue(value);
				_updatedInstances.put(key, spi);
			} else {
				// An unknown key gets a writable definition with no defaults, recorded as new so
				// it is persisted alongside the instance.
				sp = new SimplePreference();
				sp.setName(key);
				spi = new SimplePreferenceInstance();
				spi.setDefinition(sp);
				spi.setValue(value);
				
				_newPreferences.put(key, sp);
				_updatedInstances.put(key, spi);
			}
		}
	}
	
	/**
	 * Associates the specified array of values with the 
	 * specified key.
	 * 
	 * @param  key The key to associate with the specified
	 * 		   <code>values</code>
	 * @param  values The array of values to associate with 
	 * 		   the specified <code>key</code>.
	 * 
	 * @throws ReadOnlyException if the key identifies
	 * 		   a preference that has been marked read-only.
	 */
	public void setValues(String key, String[] values) throws ReadOnlyException {
		if(key == null) {
			throw new IllegalArgumentException();
		}
		// Follows the same route as setValue: pending instance, then stored instance moved into
		// the pending map, then a new instance or a new definition.
		if(this.isReadOnly(key)) {
			throw new ReadOnlyException(key);
		}
		
		SimplePreference sp = null;
		SimplePreferenceInstance spi = _updatedInstances.get(key);
		if(spi == null) {
			spi = _instances.remove(key);
			if(spi != null) {
				spi = new SimplePreferenceInstance(spi.getDefinition(), spi.getValues(), spi.getInstanceId());
			}
		} 
		if(spi != null) {
			if(spi.getDefinition().isReadOnly()) {
				throw new ReadOnlyException(key);
			}
			spi.setValues(values);
			_updatedInstances.put(key, spi);
		} else {
			sp = _newPreferences.get(key);
			if(sp == null) {
				sp = _preferences.get(key);
			}
			
			if(sp != null) {
				if(sp.isReadOnly()) {
					throw new ReadOnlyException(key);
				}
				spi = new SimplePreferenceInstance();
				spi.setDefinition(sp);
				spi.setValues(values);
				
				_updatedInstances.put(key, spi);
			} else {
				sp = new SimplePreference();
				sp.setName(key);
				spi = new SimplePreferenceInstance();
				spi.setDefinition(sp);
				spi.setValues(values);
				
				_newPreferences.put(key, sp);
				_updatedInstances.put(key, spi);
			}
		}
	}
	
	/**
	 * Returns an <code>Enumeration</code> of <code>String</code>
	 * objects which represent of all of the keys for
	 * which preferences exist.
	 * 
	 * @return an <code>Enumeration</code> of keys.
	 */
	public Enumeration<String> getNames() {
		// A Vector, because Vector.elements() supplies the Enumeration that the
		// PortletPreferences API requires.
		Vector<String> names = new Vector<String>();
		names.addAll(_preferences.keySet());
		Iterator<String> iter = _newPreferences.keySet().iterator();
		while(iter.hasNext()) {
			String name = iter.next();
			// Names defined in both maps appear only once. The linear contains check makes this
			// step quadratic in the number of new preferences.
			if(! names.contains(name)) {
				names.add(name);
			}
		}
		
		return names.elements();
	}
	
	/**
	 * Returns a <code>Map</code> of the preferences in this
	 * <code>InternalPortletPrefences</code> object.
	 * <p>
	 * The returned <code>Map</code> is a snapshot. For subsequent changes
	 * in this <code>InternalPortletPreferences</code> object, 
	 * <code>getMap</code> must be called again to retrieve
	 * an updated representation.
	 * 
	 * @return a new <code>Map</code> containing the 
	 * 		   preferences for this <code>PortletPreferences</code>
	 * 		   object.
	 */
	public Map<String, String[]> getMap() {
		// Order matters: saveToMap skips keys already present, so each source only fills gaps left
		// by the ones before it. Pending updates beat stored instances, which beat new defaults,
		// which beat loaded defaults.
		Map<String, String[]> retval = new HashMap<String, String[]>();
		
		SimplePreference sp = null;
		SimplePreferenceInstance spi = null;
		Iterator<SimplePreferenceInstance> updatedIter = _updatedInstances.values().iterator();
		while(updatedIter.hasNext()) {
			spi = updatedIter.next();
			spi.saveToMap(retval);
		}
	
		Iterator<SimplePreferenceInstance> instancesIter = _instances.values().iterator();
		while(instancesIter.hasNext()) {
			spi = instancesIter.next();
			spi.saveToMap(retval);
		}
		
		Iterator<SimplePreference> newPreferencesIter = _newPreferences.values().iterator();
		while(newPreferencesIter.hasNext()) {
			sp = newPreferencesIter.next();
			sp.saveToMap(retval);
		}
		
		Iterator<SimplePreference> preferencesIter = _preferences.values().iterator();
		while(preferencesIter.hasNext()) {
			sp = preferencesIter.next();
			sp.saveToMap(retval);
		}
		
		return retval;
	}
	
	/**
	 * Reverts the preference corresponding to the specified
	 * key to its default value.
	 * 
	 * @param  key The key identifying the preference to 
	 * 		   be restored to it default value.
	 * 
	 * @throws ReadOnlyException if the preference specified
	 * 		   is read-only and cannot be restored to
	 * 		   its default value.
	 */
	public void reset(String key)throws ReadOnlyException {
		if(key == null) {
			throw new IllegalArgumentException();
		}
		if(this.isReadOnly(key)) {
			throw new ReadOnlyException(key);
		}
		
		// Drops any pending change and any definition created by a write. A pre-existing stored
		// value comes back only if it was in the starting snapshot.
		_updatedInstances.remove(key);
		_newPreferences.remove(key);
		if(_startingInstances.get(key) != null) {
			_instances.put(key, _startingInstances.get(key));
		}
	}
	
	/**
	 * Prepares the preferences for storage. A validator is
	 * instantiated if one was specified and run against this
	 * object; if it accepts the values, this object is
	 * flagged as ready for storage.
	 * 
	 * @throws IOException If storage of the portlet's data 
	 * 		   fails.
	 * @throws ValidatorException If the validator indicates 
	 * 		   the data is invalid.
	 */
	public void store() throws IOException, ValidatorException{ 
		// The validator runs before the ready flag is set. A ValidatorException therefore leaves
		// the object not ready for storage.
		if(!canStore()) {
			throw new IllegalStateException();
		}
		
		PreferencesValidator validator = createValidator();
		if(null != validator) {
			validator.validate(this);
		}
		
		_isReadyForStorage = true;
	}
	
	/**
	 * Indicates if this <code>InternalPortletPreferences</code>
	 * is ready for storage.
	 * 
	 * @return <code>true</code> if this 
	 * 		   <code>InternalPortletPreferences</code> object
	 *  	   has been successfully validated through the
	 *  	   store method.
	 */
	public boolean isReadyForStorage() {
		return _isReadyForStorage;
	}
	
	/**
	 * Returns the updated instances that are pending
	 * persistent storage.
	 * 
	 * @return a map of updated instance data.
	 */
	public Map<String, SimplePreferenceInstance> getUpdatedInstances() {
		return _updatedInstances;
	}
	
	/**
	 * Returns the new preference definitions that are
	 * pending persistent storage.
	 * 
	 * @return a map of new preference definitions.
	 */
	public Map<String, SimplePreference> getNewPreferences() {
		return _newPreferences;
	}
	
	
	/**
	 * Instantiates the validator to be run prior to modifications
	 * being committed to storage for this InternalPortletPreferences 
	 * object. If no validator was specified for a given instance,
	 * or it could not be instantiated, <code>null</code> will 
	 * be returned instead.
	 * 
	 * @return the PreferencesValidator to be run, or 
	 * 		   <code>null</code> if none is available.
	 */
	private PreferencesValidator createValidator() {
		PreferencesValidator retval = null;
		// A null or empty class name means no validation at all.
		if(! (_validatorClassName == null || _validatorClassName.length() <= 0)) {
			try {
				// The context class loader is used so that a validator class from the portlet's
				// own web application can be found.
				ClassLoader cl = Thread.currentThread().getContextClassLoader();
				Class validatorClass = cl.loadClass(_validatorClassName);
				retval = (PreferencesValidator)validatorClass.newInstance();
	
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} 
		return retval;
	}
}
