package com.ralnoro.portlet.container.runtime.extensions;

import java.util.List;
import java.util.Map;

/**
 * Data storage class for portlet preferences 
 * in this packaging of a portlet container.
 * This class represents instances of preferenc
 * definitions. 
 * 
 * @see SimplePreference
 */
public class SimplePreferenceInstance {
	/**
	 * Upper bound on the length of each stored value string. Every setter truncates values to this
	 * length through cleanValues.
	 */
	private static final int MAX_VALUE_SIZE = 2048;
	
	private SimplePreference _definition;
	/**
	 * Null when no values are set; otherwise a copy owned by this object, truncated to
	 * MAX_VALUE_SIZE.
	 */
	private String[] _values;
	/**
	 * Left at 0 unless set; instances created by InternalPortletPreferences writes never receive
	 * an ID.
	 */
	private long _instanceId;
	
	
	/**
	 * Constructs a new SimplePreferenceInstance object.
	 */
	public SimplePreferenceInstance() {
		
	}
	
	/**
	 * Constructs a new SimplePreferenceInstance with the
	 * pre-set definition.
	 * 
	 * @param definition The SimplePreference definition linked
	 * 		  to this instance object.
	 * @param values The values of this preference instance.
	 * @param instanceId The ID associated with this preference
	 * 		  instance, as set in the underlying portal.
	 */
	public SimplePreferenceInstance(SimplePreference definition, String[] values, long instanceId) {
		this();
		this.setDefinition(definition);
		this.setValues(values);
		this.setInstanceId(instanceId);
	}
	
	/**
	 * Returns a text representation of this object.
	 * 
	 * @return a text representation of this object.
	 */
	@Override
	public String toString() {
    	StringBuffer sb = new StringBuffer();
    	sb.append("SimplePreferenceInstance - (Definition: ").append(_definition);
    	sb.append(" InstanceId: ").append(_instanceId);
    	sb.append(")");
    	return sb.toString();
    }
	
	/**
	 * Associates the preference definition defining this
	 * preference instance.
	 * 
	 * @param definition The SimplePreference definition for
	 * 		  this SimplePreferenceInstance object.
	 */
	public void setDefinition(SimplePreference definition) {
		_definition = definition;
	}
	
	/**
	 * Returns the preference definition linked to this
	 * preference instance.
	 * 
	 * @return the preference definition for this preference
	 * 		   instance.
	 */
	public SimplePreference getDefinition() {
		return _definition;
	}

	/**
	 * Sets the value(s) for this preference instance from
	 * a String array.
	 * 
	 * @param values The String array of value(s) for this
	 * 		  preference instance.
	 */
	public void setValues(String[] values) {
		// An empty array is stored as null, so getValues returns null, not an empty array.
		if(values == null || values.length == 0) {
			_values = null;
		} else {
			_values = new String[values.length];
			System.arraycopy(values, 0, _values, 0, values.length);
		}
		cleanValues();
	}
	
	/**
	 * Sets the value(s) for this preference instance from
	 * a List.
	 * 
	 * @param values The List of value(s) for this
	 * 		  preference instance.
	 */
	public void setValues(List<Object> values) {
		if(values == null || values.size() == 0) {
			_values = null;
		} else {
			_values = new String[values.size()];
			// List.toArray throws ArrayStoreException if an element is not a String.
			values.toArray(_values);
			cleanValues();
		}
	}
	
	/**
	 * Returns the values linked to this preference
	 * instance.
	 * 
	 * @return the preference values defining this
	 * 		   instance.
	 */
	public String[] getValues() {
		return _values;
	}
	
	/**
	 * Sets the value for the current preference instance.
	 * 
	 * @param value Initial value for this preference 
	 * 		  instance.
	 */
	public void setValue(String value) {
		// A null value is kept as a one-element array holding null, not cleared. getValue then
		// returns null.
		_values = new String[1];
		_values[0] = value;
		cleanValues();
	}
	
	/**
	 * Retrieves the first value set for this preference
	 * instance.
	 * 
	 * @return the preference value, or <code>null</code>
	 * 		   if no value was set for this instance.
	 */
	public String getValue() {
		String retval = null;
		
		if(_values != null && _values.length > 0) {
			retval = _values[0];
		}
		
		return retval;
	}
	
	/**
	 * Sets an ID associated with this preference 
	 * instance.
	 * 
	 * @param id Id for this preference instance as
	 * 		  set by the underlying portal.
	 */
	public void setInstanceId(long id) {
		_instanceId = id;
	}
	
	/**
	 * Returns the ID assocated with the preference
	 * instance as set by the underlying portal.
	 * 
	 * @return the ID definining this preference 
	 * 		   instance.
	 */
	public long getInstanceId() {
		return _instanceId;
	}
	
	/**
	 * Stores the values managed by this SimplePreferenceInstance 
	 * instance in the Map provided as a parameter. 
	 * If the map already contains data for this preference, no 
	 * changes will be made.
	 * 
	 * @param map The Map implementation in which data will be
	 * 		  stored.
	 */
	public void saveToMap(Map<String, String[]> map) {
		// Throws NullPointerException if no definition has been set.
		if(map.get(_definition.getName()) != null) {
			return;
		}
		
		String[] values = null;
		if(_values == null || _values.length == 0) {
			values = new String[0];
		} else {
			values = new String[_values.length];
			System.arraycopy(_values, 0, values, 0, _values.length);
		}
		map.put(_definition.getName(), values);
	}
	
	// Truncates each value to at most MAX_VALUE_SIZE characters.
	private void cleanValues() {
		if (_values != null && _values.length > 0) {
			for (int x = 0; x < _values.length; x++) {
				if (_values[x] != null && _values[x].length() > MAX_VALUE_SIZE) {
					// Truncation counts UTF-16 chars, so a surrogate pair can be split at the
					// boundary.
					_values[x] = _values[x].substring(0, MAX_VALUE_SIZE); 
				}
			}
		}
	}
}
