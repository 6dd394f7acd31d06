package com.ralnoro.portlet.container.components.environment.extensions.impl;

import com.ralnoro.portal.data.model.PortletConfiguration;
import com.ralnoro.portal.data.model.PreferenceInstance;
import com.ralnoro.services.user.UserContextInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.portlet.PortletRequest;

/**
 * Reads and writes portlet preferences on the PortletConfiguration carried by the request. Every
 * request passed in must be an InternalRequest, and the create paths also need a
 * BasePortletRequestImpl, or a ClassCastException is thrown.
 */
public class ConfigurationRepositoryImpl
    implements com.ralnoro.portlet.container.runtime.extensions.ConfigurationRepository
{

	private static final String _loggingContext = ConfigurationRepositoryImpl.class.getName();

	private com.ralnoro.webapp.components.Logger _logger;

	private com.ralnoro.portal.persistence.PersistenceManager _persistenceManager; 
    

/**
 * Constructor requiring a Logger.
 * @param logger logger instance
 * @param persistenceManager PersistenceManager instance
 */
	public ConfigurationRepositoryImpl(com.ralnoro.webapp.components.Logger logger,com.ralnoro.portal.persistence.PersistenceManager persistenceManager)
	{

		_logger = logger;
		_persistenceManager = persistenceManager; 
	}

/**
 * Get the value of a single preference from the configuration repository.
 * @param request PortletRequest instance
 * @param name preference name
 * @return value
 */
	
	public String getValue(PortletRequest request, String name) throws com.ralnoro.portlet.container.runtime.extensions.InstanceConfigurationException
	{
		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getValue START - request: "+request+" name: "+name, _loggingContext);
		}
		// A missing preference or one with no values yields null here, because null is passed as
		// the default.
		String retval = getValue(request,name,null);
		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getValue END - retval: "+retval, _loggingContext);
		}
		return retval;
	}

/**
 * Get the value of a single preference from the configuration repository.
 * @param request PortletRequest instance
 * @param name preference name
 * @param defaultValue default preference value
 * @return value
 */
	
	public String getValue(PortletRequest request, String name, String defaultValue)
                   throws com.ralnoro.portlet.container.runtime.extensions.InstanceConfigurationException
	{
		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getValue START - request: "+request+" name: "+name+" defaultValue: "+defaultValue, _loggingContext);
		}
		
		// get portlet configuration
		PortletConfiguration config = ((com.ralnoro.portlet.container.runtime.extensions.InternalRequest)request).getPortletConfiguration();
		// The default is returned both when the preference is absent and when its value list is
		// empty.
		String retval = defaultValue;
	
		// get the value of the preference
		List values = getValues(config,name);
		if ( values!=null && values.size()>0 ) {
			// Only the first value is returned. For values ["a","b"] this gives "a".
			retval = (String)values.get(0);
		}
		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getValue END - retval: "+retval, _loggingContext);
		}
		return retval;
	}

/**
 * Get the values for a multi-valued preference.  If the preference is single-valued,
 * return a String array of size 1.  If the preference does not exist, return null.
 * @param request PortletRequest instance
 * @param name preference name
 * @return value
 */
	
	public String[] getValues(PortletRequest request, String name)
                   throws com.ralnoro.portlet.container.runtime.extensions.InstanceConfigurationException
	{

		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getValues START - request: "+request+" name: "+name, _loggingContext);
		}
		// Null is passed as the default, so an absent preference yields null rather than an empty
		// array.
		String[] retval = getValues(request,name,null);
		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getValues END - retval: "+retval, _loggingContext);
		}
		return retval; 
	}

/**
 * Get the values for a multi-valued preference.  If the preference is single-valued,
 * return a String array of size 1.  If the preference does not exist, return the
 * default values.
 * @param request PortletRequest instance
 * @param name preference name
 * @param defaultValues default preference values
 * @return value
 */
	
	public String[] getValues(PortletRequest request, String name, String[] defaultValues)
                   throws com.ralnoro.portlet.container.runtime.extensions.InstanceConfigurationException
	{

		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getValues START - request: "+request+" name: "+name+" defaultValues: "+defaultValues, _loggingContext);
		}
		
		// get portlet configuration
		PortletConfiguration config = ((com.ralnoro.portlet.container.runtime.extensions.InternalRequest)request).getPortletConfiguration();
		// The default is used only when no preference exists. A preference with an empty value
		// list yields a zero-length array, not the default.
		String[] retval = defaultValues;
		
		List values = getValues(config,name);

		// convert to string array
		if ( values!=null) {
			retval = new String[values.size()];
			int i=0;
			Iterator it = values.iterator();
			while(it.hasNext()) {
				// Each value goes through toString, so a null element in the list throws a
				// NullPointerException.
				retval[i++] = it.next().toString();
			}
		}
		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getValues END - retval: "+retval, _loggingContext);
		}
		return retval;
	}

/**
 * Set the value of a single-valued preference in the configuration repository.  If
 * the preference does not exist, a new one is created.
 * @param request PortletRequest instance
 * @param name preference name
 * @param value value to set
 */
	
	public void setValue(PortletRequest request, String name, String value)
                  throws com.ralnoro.portlet.container.runtime.extensions.InstanceConfigurationException
	{
		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("setValue START - request: "+request+" name: "+name+" value: "+value, _loggingContext);
		}
		
		try {
			// A null value removes the whole preference instead of storing null.
			if( value!=null ) {
				PortletConfiguration config = ((com.ralnoro.portlet.container.runtime.extensions.InternalRequest)request).getPortletConfiguration();
		
				PreferenceInstance pref = getPref(config, name);
				if (pref != null ) {
					// This message logs without the isDebugEnabled guard, unlike the START and END
					// messages.
					_logger.debug_UseGeneric("Replacing existing preference is setValue.", _loggingContext);
					List<String> values = new ArrayList<String>();
					values.add(value);
					// Replaces every existing value with the single new one. For ["a","b"] and
					// value "c", the result is ["c"].
					pref.setValues(values);
				}
				else {
					_logger.debug_UseGeneric("Creating new preference is setValue.", _loggingContext);
					com.ralnoro.portlet.container.components.invocation.impl.BasePortletRequestImpl baseRequest = (com.ralnoro.portlet.container.components.invocation.impl.BasePortletRequestImpl)request;
				
					UserContextInterface user = baseRequest.getUserContext();
					com.ralnoro.portal.persistence.SessionHandle handle = baseRequest.getSessionHandle();
				
					// A new preference needs the user context and session handle of the request
					// for the persistence manager to create it.
					pref = (PreferenceInstance)_persistenceManager.newInstance(user,
					                                                           handle,
					                                                           PreferenceInstance.class);
					pref.setName(name); 
					pref.addValue(value);
					// New preferences are always created writable.
					pref.setReadOnly(false);
				
					config.addPreferenceInstance(pref);
				}
				// Marks the configuration changed so that the edit is saved later. Without it the
				// change stays in memory only.
				config.isDirty(true);
			}
			else {
				_logger.debug_UseGeneric("Removing value in setValue since value = null", _loggingContext);
				removeValues(request, name);
			}
		} 
		catch (com.ralnoro.portal.persistence.PersistenceException e) {
			throw new com.ralnoro.portlet.container.runtime.extensions.InstanceConfigurationException(e);
		}
		catch (com.ralnoro.portal.persistence.InvalidHandleException e) {
			throw new com.ralnoro.portlet.container.runtime.extensions.InstanceConfigurationException(e);
		}
		finally{
			if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
				_logger.debug_UseGeneric("setValue END", _loggingContext);
			}
		}
	}

/**
 * Set the values for a multi-valued preference in the configuration repository.  If 
 * the preference does not exist, a new one is created.
 * @param request PortletRequest instance
 * @param name The name of the preference.
 * @param values An array of values for a multi-valued preference.
 */
	
	public void setValues(PortletRequest request, String name, String[] values)
                   throws com.ralnoro.portlet.container.runtime.extensions.InstanceConfigurationException
	{	if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("setValues START - request: "+request+" name: "+name+" values: "+values, _loggingContext);
		}
		
		try {
			// A null array removes the preference, while an empty array keeps it with no values.
			if( values!=null ) {
				PortletConfiguration config = ((com.ralnoro.portlet.container.runtime.extensions.InternalRequest)request).getPortletConfiguration();
		
				PreferenceInstance pref = getPref(config, name);
				if (pref != null ) {
					_logger.debug_UseGeneric("Replacing existing preference is setValues.", _loggingContext);
					// Clears the old values first so that the loop below replaces them rather than
					// appending to them.
					pref.setValues(new ArrayList<String>());
				}
				else {
					_logger.debug_UseGeneric("Creating new preference is setValues.", _loggingContext);
					com.ralnoro.portlet.container.components.invocation.impl.BasePortletRequestImpl baseRequest = (com.ralnoro.portlet.container.components.invocation.impl.BasePortletRequestImpl)request;
				
					UserContextInterface user = baseRequest.getUserContext();
					com.ralnoro.portal.persistence.SessionHandle handle = baseRequest.getSessionHandle();
				
					pref = (PreferenceInstance)_persistenceManager.newInstance(user,
					                                                           handle,
					                                                           PreferenceInstance.class);
					pref.setName(name);
					pref.setReadOnly(false);
				
					config.addPreferenceInstance(pref);
				}
		
				// Values are added in array order, and duplicates are kept as given.
				for (int i=0; i<values.length; i++) {
					pref.addValue(values[i]);
				}
				config.isDirty(true);
			}
			else {
				removeValues(request, name);
			}
		} 
		catch (com.ralnoro.portal.persistence.PersistenceException e) {
			throw new com.ralnoro.portlet.container.runtime.extensions.InstanceConfigurationException(e);
		}
		catch (com.ralnoro.portal.persistence.InvalidHandleException e) {
			throw new com.ralnoro.portlet.container.runtime.extensions.InstanceConfigurationException(e);
		}
		finally{
			if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
				_logger.debug_UseGeneric("setValues END", _loggingContext);
			}
		}
	}

/**
 * Get a portlet instance's custom title.
 * @param request PortletRequest instance
 * @param defaultValue default title to use if the custom title is not set
 * @return custom title value
 */
	
	public String getPortletTitle(PortletRequest request, String defaultValue)
	{
		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getPortletTitle START - request: "+request+" defaultValue: "+defaultValue, _loggingContext);
		}
		
		// get portlet configuration
		PortletConfiguration config = ((com.ralnoro.portlet.container.runtime.extensions.InternalRequest)request).getPortletConfiguration();
		// Throws a NullPointerException if the configuration or its portlet instance is null.
		String retval = config.getPortletInstance().getTitle();
	
		// if title is not set, use default.
		if (retval==null || retval.length()==0)
			retval = defaultValue;
	
		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getValue END - retval: "+retval, _loggingContext);
		}
		return retval;
	}

/**
 * Set a portlet instance's custom title.
 * @param request PortletRequest instance
 * @param value title value
 */
	
	public void setPortletTitle(PortletRequest request, String value)
	{
		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("setPortletTitle START - request: "+request+" value: "+value, _loggingContext);
		}
		
		// get portlet configuration
		PortletConfiguration config = ((com.ralnoro.portlet.container.runtime.extensions.InternalRequest)request).getPortletConfiguration();
	
		// set the custom title
		config.getPortletInstance().setTitle(value);
	}

/**
 * Remove a preference value (or set of values, for multi-valued preferences) from
 * the configuration repository.
 * @param request PortletRequest instance
 * @param name preference name
 * @return always null
 */
	
	public String[] removeValues(PortletRequest request, String name)
					throws com.ralnoro.portlet.container.runtime.extensions.InstanceConfigurationException
	{
		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("removeValues START - request: "+request+" name: "+name, _loggingContext);
		}
		
		 // Nothing ever assigns this, so the method always returns null.
		 String[] retval = null;
	
		// get portlet configuration
		PortletConfiguration config = ((com.ralnoro.portlet.container.runtime.extensions.InternalRequest)request).getPortletConfiguration();
		if( config!=null ) {
			Set prefs = config.getPreferenceInstances();
			PreferenceInstance pref = getPref(config,name);
			if (pref!=null) {
				// Removes the preference from the set obtained from the configuration, then sets
				// that set back on the configuration.
				prefs.remove(pref);
				config.setPreferenceInstances(prefs);
				config.isDirty(true);
			}
			else {
				// A preference that does not exist is not an error. The call does nothing except
				// log this message.
				_logger.debug_UseGeneric("pref == null in removeValues", _loggingContext);
			}
		}
		else {
			_logger.debug_UseGeneric("config == null in removeValues", _loggingContext);
		}
	
		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("removeValues END - retval: "+retval, _loggingContext);
		}

		return retval;
	}

/**
 * Helper method to get the list of preference values from a PortletConfiguration
 * instance by preference name.
 * @param config PortletConfiguration instance
 * @param name preference name
 * @return List of values
 */
	private List getValues(PortletConfiguration config, String name)
	{
		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getValues START - config: "+config+" name: "+name, _loggingContext);
		}
		
		List values = null;
		PreferenceInstance pref = getPref(config,name);
		if (pref != null ) {
			values = pref.getValues();
		}
		else {
			_logger.debug_UseGeneric("pref == null in getValues", _loggingContext);
		}
		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getValues END - retval: "+values, _loggingContext);
		}
		return values;
	}

/**
 * Helper method to get a PreferenceInstance object from a PortletConfiguration
 * instance by preference name.
 * @param config PortletConfiguration instance
 * @param name preference name
 * @return PreferenceInstance
 */
	private PreferenceInstance getPref(PortletConfiguration config, String name)
	{
		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getPref START - config: "+config+" name: "+name, _loggingContext);
		}
		PreferenceInstance retval = null;
		if( config!=null ) {
			Set<PreferenceInstance> prefs = config.getPreferenceInstances();
			if (prefs != null) {
				Iterator<PreferenceInstance> it = prefs.iterator();
				while(it.hasNext()) {
					PreferenceInstance pref = it.next();
					String prefName = pref.getName();
					// Throws a NullPointerException if a stored preference has a null name. A null
					// name argument never matches.
					if ( prefName.equals(name) ) {
						retval = pref;
						break;
					}
				}
			}
			else {
				_logger.debug_UseGeneric("prefs == null in getPref", _loggingContext);
			}
		}
		else {
			_logger.debug_UseGeneric("config == null in getPref", _loggingContext);
		}
		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getPref END - retval: "+retval, _loggingContext);
		}
		return retval;
	}
}
