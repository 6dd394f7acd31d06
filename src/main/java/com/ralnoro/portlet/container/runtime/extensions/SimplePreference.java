package com.ralnoro.portlet.container.runtime.extensions;

import java.util.List;
import java.util.Map;

/**
 * Data storage class for portlet preferences 
 * in this packaging of a portlet container.
 * This class represents the preference definition
 * data (as defined in a portlet.xml descriptor.
 * 
 * 
 */
public class SimplePreference {
	/**
	 * Preference key. Instances and getMap store their values under this name.
	 */
	private String _name;
	/**
	 * Left at 0 until setPrefId is called; a preference created by a write in
	 * InternalPortletPreferences never gets an ID.
	 */
	private long _prefId;
	private boolean _isReadOnly;
	/**
	 * Either null or a non-empty array that this object owns, because the setters copy their input
	 * and turn an empty input into null.
	 */
	private String[] _defaultValues;
	
	
	public SimplePreference() {
		
	}
	
	
	/**
	 * Returns a text representation of this object.
	 * 
	 * @return a text representation of this object.
	 */
	@Override
	public String toString() {
    	// Only the name and ID are shown; default values are omitted.
    	StringBuffer sb = new StringBuffer();
    	sb.append("SimplePreference - (Name: ").append(_name);
    	sb.append(" PrefId: ").append(_prefId);
    	sb.append(")");
    	return sb.toString();
    }
	
	/**
	 * Stores the preference identifying key.
	 * 
	 * @param name The value to store as preference name.
	 */
	public void setName(String name) {
		_name = name;
	}
	
	/**
	 * Returns the preference name.
	 * 
	 * @return the preference name.
	 */
	public String getName() {
		return _name;
	}
	
	/**
	 * Assigns a database ID linked to this portlet
	 * preference.
	 * 
	 * @param id DB primary key value.
	 */
	public void setPrefId(long id) {
		_prefId = id;
	}
	
	/**
	 * Returns the DB ID for this preference definition.
	 * 
	 * @return the DB primary key value for this preference
	 * 		   definition.
	 */
	public long getPrefId() {
		return _prefId;
	}
	
	/**
	 * Specifies whether this preference is read-only.
	 * If <code>isReadOnly</code> is true, the preference
	 * should not be modifiable will the associted portlet
	 * is active. This state does assume that there is a 
	 * possibility that the preference could be modified 
	 * out of portlet scope.
	 * 
	 * @param isReadOnly <code>true</code> if the preference
	 * 		  should be read-only, <code>false</code>
	 * 		  otherwise.
	 */
	public void isReadOnly(boolean isReadOnly) {
		_isReadOnly = isReadOnly;
	}
	
	/**
	 * Retrieves the read-only state of this preference. If this
	 * method returns <code>true</code>, the preference should
	 * not be modifiable will the associted portlet is active. 
	 * This state does assume that there is a possibility that 
	 * the preference could be modified out of portlet scope.
	 * 
	 * @return <code>true</code> if the preference is read-only,
	 * 		   <code>false</code> otherwise.
	 */
	public boolean isReadOnly() {
		return _isReadOnly;
	}
	
	/**
	 * Sets the default value(s) for this preference definition.
	 * 
	 * @param defaultValues Default value for this preference in
	 * String[] format.
	 */
	public void setDefaultValues(String[] defaultValues) {
		if(defaultValues == null || defaultValues.length == 0) {
			_defaultValues = null;
		} else {
			_defaultValues = new String[defaultValues.length];
			System.arraycopy(defaultValues, 0, _defaultValues, 0, defaultValues.length);
		}
	}
	
	/**
	 * Sets the default value(s) for this preference definition.
	 * @param defaultValues Default value for this preference in
	 * 		  List format.
	 */
	public void setDefaultValues(List<Object> defaultValues) {
		if(defaultValues == null || defaultValues.size() == 0) {
			_defaultValues = null;
		} else {
			_defaultValues = new String[defaultValues.size()];
			// List.toArray throws ArrayStoreException if an element is not a String.
			defaultValues.toArray(_defaultValues);
		}
	}
	
	/**
	 * Sets a single default value for this preference definition.
	 * 
	 * @param value Default value for this preference defintion.
	 */
	public void setDefaultValue(String value) {
		// An empty string is kept as a one-element default. InternalPortletPreferences then treats
		// that case as having no default.
		if(value == null) {
			_defaultValues = null;
		} else {
			_defaultValues = new String[1];
			_defaultValues[0] = value;
		}
	}
	
	/**
	 * Returns the default values for this preference definition.
	 * 
	 * @return the default values for this preference in String array
	 * 		   format.
	 */
	public String[] getDefaultValues() {
		// Returns the internal array without copying it, so a caller that changes it changes the
		// definition.
		return _defaultValues;
	}
	
	/**
	 * Returns the default value for this preference definition.
	 * 
	 * @return the first default value for this preference
	 * 		   defintion, or <code>null</code>, if no defaults
	 * 		   were set.
	 */
	public String getDefaultValue() {
		String retval = null;
		
		String[] values = this.getDefaultValues();
		if(values != null && values.length > 0) {
			retval = values[0];
		}
		
		return retval;
	}
	
	/**
	 * Stores the values managed by this SimplePreference instance
	 * in the Map provided as a parameter. If the map already
	 * contains data for this preference, no changes will be made.
	 * 
	 * @param map The Map implementation in which data will be
	 * 		  stored.
	 */
	public void saveToMap(Map<String, String[]> map) {
		// A null default becomes an empty array, never a missing entry. Because of that, later
		// saveToMap calls for the same name leave it alone.
		if(map.get(this.getName()) != null) {
			return;
		}
		
		String[] values = null;
		if(_defaultValues == null || _defaultValues.length == 0) {
			values = new String[0];
		} else {
			values = new String[_defaultValues.length];
			System.arraycopy(_defaultValues, 0, values, 0, _defaultValues.length);
		}
		map.put(this.getName(), values);
	}
}
