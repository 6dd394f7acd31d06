/*
 * Moves portlet preference data between a portlet descriptor, the stored portlet model and the
 * runtime preference objects handed to portlets. Each manager opens its own persistence session
 * for the secured user when it is built, and destroy ends that session, so other calls belong
 * between those two. mergeChanges folds descriptor preferences into a Portlet definition: it first
 * updates the ones already stored, then adds the missing ones. getPreferences reads the preference
 * container of a render state into an InternalPortletPreferences. savePreferences writes one back,
 * first creating new definitions through createNewPreferences on the manager's own session and
 * then rebuilding the container's instances.
 */
package com.ralnoro.portlet.container.components.preferences.impl;

import com.ralnoro.portal.data.model.Portlet;
import com.ralnoro.portal.data.model.PortletConfiguration;
import com.ralnoro.portal.data.model.PortletInstance;
import com.ralnoro.portal.data.model.PortletRenderState;
import com.ralnoro.portal.data.model.Preference;
import com.ralnoro.portal.data.model.PreferenceContainer;
import com.ralnoro.portal.data.model.PreferenceInstance;
import com.ralnoro.portal.data.model.metadata.OMRBase;
import com.ralnoro.portal.persistence.InvalidHandleException;
import com.ralnoro.portal.persistence.PersistenceException;
import com.ralnoro.portal.persistence.PersistenceManager;
import com.ralnoro.portal.persistence.SessionHandle;
import com.ralnoro.portal.persistence.StaleDataException;
import com.ralnoro.portlet.container.components.preferences.PortletPreferencesManager;
import com.ralnoro.portlet.container.oxm.NameType;
import com.ralnoro.portlet.container.oxm.PortletPreferencesType;
import com.ralnoro.portlet.container.oxm.PreferenceType;
import com.ralnoro.portlet.container.oxm.ReadOnlyType;
import com.ralnoro.portlet.container.oxm.ValueType;
import com.ralnoro.portlet.container.runtime.extensions.InternalPortletPreferences;
import com.ralnoro.portlet.container.runtime.extensions.SimplePreference;
import com.ralnoro.portlet.container.runtime.extensions.SimplePreferenceInstance;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserInitializationException;
import com.ralnoro.webapp.components.Logger;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PortletPreferencesManagerImpl implements PortletPreferencesManager {
	/**
	 * Context string passed with this class's log calls so the logger can filter and tag its
	 * messages.
	 */
	private static final String _loggingContext = PortletPreferencesManagerImpl.class.getName();
	/**
	 * Identity used to open and end the manager's own session, and for the persistence calls in
	 * createPreferenceFromDescriptor and createNewPreferences.
	 */
	private UserContextInterface _securedUser;
	/**
	 * Session opened in the constructor and ended in destroy; it belongs to this manager, unlike
	 * the handles callers pass to getPreferences and savePreferences.
	 */
	private SessionHandle _handle;
	private PersistenceManager _persistenceManager;
	private Logger _logger;
	
 	/**
 	 * Opens the session here, so a failing persistence layer shows up as an exception from the
 	 * constructor rather than on first use.
 	 */
 	public PortletPreferencesManagerImpl(UserContextInterface securedUser, PersistenceManager persistenceManager, Logger logger)  throws UserInitializationException, ServiceException, RemoteException, PersistenceException{
 		super();
 		_securedUser = securedUser;
 		_persistenceManager = persistenceManager;
 		_logger = logger;
 		// Must come after _persistenceManager is assigned, since startSession is called on it.
 		_handle = _persistenceManager.startSession(_securedUser);
 	}
	
	/**
	 * Creates a new Preference from a portlet descriptor preference.
	 * Returns null if the descriptor preference has no name.
	 */
	@Override
	public Preference createPreferenceFromDescriptor(UserContextInterface user, PreferenceType preferenceType) throws PersistenceException {
		try {
			// The Preference is requested before the name check, so a descriptor entry without a
			// name still gets an instance from the persistence layer, which is then dropped by
			// returning null.
			Preference retval = (Preference) _persistenceManager.newInstance(_securedUser, _handle, Preference.class);
			NameType preferenceName = preferenceType.getName();
			if (preferenceName == null){
				retval = null;
			} else {
				retval.setName(preferenceName.getValue());
				boolean readOnly = getReadOnly(user, preferenceType);
				retval.setReadOnly(readOnly);
				List<ValueType> valueTypes = preferenceType.getValue();
				// Values are added in descriptor order; with no values the preference gets no
				// defaults, unlike mergeDefaultValues, which falls back to a single empty string.
				if (valueTypes.size() > 0){
					for (ValueType valueType : valueTypes){
						retval.addDefaultValue(valueType.getValue());
					}
				}		 // if (valueTypes.size() > 0)
			} // if (preferenceName == null)
			
			return retval;
		} catch (InvalidHandleException e) {
			throw new PersistenceException(e);
		}
	}
	
	/**
	 * Ends the session opened in the constructor; call it once the manager is no longer used. Any
	 * Throwable from ending the session is logged at debug level and swallowed, so a failed end of
	 * session does not propagate.
	 */
	public void destroy(){
		try {
			_persistenceManager.endSession(_securedUser, _handle);
		} catch (Throwable t){
			_logger.debug_UseGeneric(t.getMessage(), _loggingContext, t);
		}
	}
	
	/**
	 * Merges the changes in portletDD into the Portlet definition
	 */
	@Override
	public void mergeChanges(UserContextInterface user, Portlet portlet, PortletPreferencesType portletPreferencesType) throws PersistenceException {
		// Updates run before additions so the preferences that addNewPreferences builds fresh from
		// the descriptor are not merged a second time. Only the Portlet object is changed; nothing
		// here calls update on the persistence manager.
		updateChangedPreferences(user, portlet, portletPreferencesType);
		addNewPreferences(user, portlet, portletPreferencesType);
	}

	/**
	 * Builds the runtime view of a render state's preferences: one SimplePreference per name, one
	 * SimplePreferenceInstance per stored instance, and the portlet's validator class name. If the
	 * session on the given handle is disconnected, it is reconnected for this call and
	 * disconnected again in the finally block; a session that was already connected is left
	 * connected.
	 */
	@Override
	public InternalPortletPreferences getPreferences(UserContextInterface user,
            SessionHandle handle, long portletRenderStateId) throws PersistenceException,
            InvalidHandleException, RemoteException {
	    InternalPortletPreferences retval = new InternalPortletPreferences();
	    boolean needsDisconnect = false;
	    try {
	        if (!_persistenceManager.isSessionConnected(user, handle)) {
	            _persistenceManager.reconnectSession(user, handle);
	            needsDisconnect = true;
	        }
    		// createIfNeeded is false, so reading never creates a configuration; a missing render
    		// state or configuration gives null and an empty result.
    		PreferenceContainer prefRoot = getPrefRoot(user, handle, portletRenderStateId, false);
    		Map<String, SimplePreference> simplePrefs = new HashMap<String, SimplePreference>();
    		Map<String, SimplePreferenceInstance> simplePrefInstances = new HashMap<String, SimplePreferenceInstance>();
    		// Stays empty when no container is found, so the caller gets an empty validator name
    		// rather than null.
    		String validatorClass = "";
    		if (prefRoot != null){
    		    Set<PreferenceInstance> prefs = prefRoot.getPreferenceInstances();
    		    if (prefs != null && prefs.size() > 0){
    		        Iterator<PreferenceInstance> iter = prefs.iterator();
    		        while (iter.hasNext()){
    		            PreferenceInstance pi = iter.next();
    		            SimplePreference sp = new SimplePreference();
    		            sp.setName(pi.getName());
    		            Preference prefTemplate = pi.getPreference();
    		            // An instance without a definition gets no default values or definition id
    		            // and is treated as not read-only.
    		            if (prefTemplate != null){
    		                List<String> vals = pi.getPreference().getDefaultValues();
    		                String[] valsArray = new String[vals.size()];
    		                for (int i = 0; i < vals.size(); i++){
    		                    valsArray[i] = vals.get(i);
    		                }
    		                sp.setDefaultValues(valsArray);
    		                sp.setPrefId(pi.getPreference().getId());
    		            }
                        sp.isReadOnly(prefTemplate == null ? false : prefTemplate.isReadOnly());
    		            
    		            SimplePreferenceInstance spi = new SimplePreferenceInstance();
    		            spi.setDefinition(sp);
    		            List<String> vals = pi.getValues();
    		            String[] valsArray = new String[vals.size()];
    		            for (int i = 0; i < vals.size(); i++){
    		                valsArray[i] = vals.get(i);
    		            }
    		            spi.setValues(valsArray);
    		            spi.setInstanceId(pi.getId());
    		            // Both maps are keyed by preference name; a later instance with the same
    		            // name replaces an earlier one.
    		            simplePrefs.put(sp.getName(), sp);
    		            simplePrefInstances.put(sp.getName(), spi);
    		        }
    		    }
    		    // This second pass adds the definitions that have no stored instance, so each
    		    // definition name appears in the result. Example: definitions a and b with a
    		    // stored instance only for a give preferences {a, b} and instances {a}.
    		    Set<Preference> prefDefs = prefRoot.getPortletInstance().getPortlet().getPreferences();
    		    if (prefDefs != null){
    		        Iterator<Preference> iter = prefDefs.iterator();
    		        while (iter.hasNext()){
    		            Preference p = iter.next();
    		            // Skipped when an instance of that name was already converted, since that
    		            // entry already carries the definition's defaults and id.
    		            if (simplePrefs.get(p.getName()) != null){
    		                continue;
    		            }
    		            SimplePreference sp = new SimplePreference();
    		            sp.setName(p.getName());
    		            sp.isReadOnly(p.isReadOnly());
                        List<String> vals = p.getDefaultValues();
                        String[] valsArray = new String[vals.size()];
                        for (int i = 0; i < vals.size(); i++){
                            valsArray[i] = vals.get(i);
                        }
                        sp.setDefaultValues(valsArray);
                        sp.setPrefId(p.getId());
                        simplePrefs.put(sp.getName(), sp);
    		        }
    		    }
                validatorClass = prefRoot.getPortletInstance().getPortlet().getPreferenceValidator();
    		} else {
    		    _logger.debug("prefRoot is null in getPreferences", _loggingContext, user);
    		}
            retval.setPreferences(simplePrefs);
            retval.setInstances(simplePrefInstances);
            retval.setValidatorClassName(validatorClass);
	    } finally {
	        // Only a session this call reconnected is disconnected. A failure here is printed and
	        // dropped, so it does not replace an exception from the try block or the returned
	        // result.
	        if (needsDisconnect){
	            try {
                    _persistenceManager.disconnectSession(user, handle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
	        }
	    }
	    
	    return retval;
	}
	
	/**
	 * Persists the changes in an InternalPortletPreferences for one render state. New definitions
	 * are created first. Then, only when there are updated instances, the container's instance set
	 * is refilled with fresh PreferenceInstance objects, built from the updated entries followed
	 * by the existing ones, and the container is saved. Without updated instances, nothing is
	 * written apart from the new definitions.
	 */
	@Override
	public void savePreferences(UserContextInterface user, SessionHandle handle, long portletRenderStateId, InternalPortletPreferences prefs) throws PersistenceException,
	        InvalidHandleException, RemoteException{
	    Map<String, SimplePreference> newPrefs = prefs.getNewPreferences();
	    Map<String, SimplePreferenceInstance> updatedPrefs = prefs.getUpdatedInstances();
	    Map<String, SimplePreferenceInstance> existingPrefs = prefs.getInstances();
	    boolean needsDisconnect = false;
	    try {
	        if (!_persistenceManager.isSessionConnected(user, handle)) {
	            _persistenceManager.reconnectSession(user, handle);
	            needsDisconnect = true;
	        }
    		// This lookup creates an empty configuration when the instance has none, so the reload
    		// below finds a container to fill.
    		PreferenceContainer prefRoot = getPrefRoot(user, handle, portletRenderStateId, true);
    		List<OMRBase> toUpdate = new ArrayList<OMRBase>();
    		//create any new prefs, so updates below work ok
    		if (newPrefs != null && newPrefs.size() > 0){ //any new prefs ?
    		    // Runs on the manager's own session rather than the handle passed in, and saves
    		    // the portlet through that session.
    		    createNewPreferences(user, portletRenderStateId,newPrefs);
    		    _persistenceManager.clearCache(user, handle); //reset cache so we can find any newly created prefs now
    		} else {
    		    _logger.debug("no new preferences in savePreferences", _loggingContext, user);
    		}
    		
    		prefRoot = getPrefRoot(user, handle, portletRenderStateId, false); // reload because we cleared cache on session
    		
    		if (updatedPrefs != null && updatedPrefs.size() > 0){ //any updated Instances ?
    		    // When a set exists it is swapped for an empty one, so stored instances that are
    		    // not rebuilt below are dropped.
    		    if (prefRoot.getPreferenceInstances() != null){
                    prefRoot.setPreferenceInstances(new HashSet<PreferenceInstance>());
                }
    		    Iterator<SimplePreferenceInstance> iter = updatedPrefs.values().iterator();
    		    while (iter.hasNext()){
    		        SimplePreferenceInstance spi = iter.next();
    		        // Each call makes a new persistent instance instead of changing the stored
    		        // one, and links it to the portlet definition of the same name.
    		        PreferenceInstance pi = convertSimpleInstance(user, handle, spi, prefRoot);
    		        if (pi != null){
    		            prefRoot.addPreferenceInstance(pi);
    		        } else {
    		            _logger.debug("no preferenceInstance for pref: " + spi + " in savePreferences", _loggingContext, user);
    		        }
    		    }
                // Unchanged instances are rebuilt as well, because the set was emptied above; they
                // are added after the updated ones.
                if (existingPrefs != null && existingPrefs.size() > 0){
                    Iterator<SimplePreferenceInstance> iter1 = existingPrefs.values().iterator();
                    while (iter1.hasNext()){
                        SimplePreferenceInstance spi = iter1.next();
                        PreferenceInstance pi = convertSimpleInstance(user, handle, spi, prefRoot);
                        if (pi != null){
                            prefRoot.addPreferenceInstance(pi);
                        }
                    }
                    
                } else {
                    _logger.debug("no existing preferences in savePreferences", _loggingContext, user);
                }
    		    
                // The container is the only object passed to update; a stale-data conflict is
                // rethrown as PersistenceException.
                toUpdate.add((OMRBase) prefRoot);
                try {
                    _persistenceManager.update(user, handle, toUpdate);
                } catch (StaleDataException e) {
                    throw new PersistenceException(e);
                }
    		} else {
    		    _logger.debug("no updated preferences in savePreferences", _loggingContext, user);
    		}
    		
	    } finally {
            // Matches the reconnect above: only a session this call reconnected is disconnected,
            // and a failure to do so is printed and dropped.
            if (needsDisconnect){
                try {
                    _persistenceManager.disconnectSession(user, handle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
	    }
	}
	
	/**
	 * Builds a new PreferenceInstance for spi, named after spi's definition and holding spi's
	 * values. The definition link comes from findPreference and is null when the portlet defines
	 * no preference of that name. The values stay unset when spi has none.
	 */
	private PreferenceInstance convertSimpleInstance(UserContextInterface user,
            SessionHandle handle, SimplePreferenceInstance spi, PreferenceContainer prefRoot) throws PersistenceException, InvalidHandleException{
	    if (_logger.isDebugEnabled(_loggingContext, user)){
	        _logger.debug("convertSimpleInstance START - spi: " + spi + " prefRoot: " + prefRoot, _loggingContext, user);
	    }
	    PreferenceInstance pi = null;
	    Preference pref = findPreference(user, spi.getDefinition().getName(), prefRoot);
	    pi = (PreferenceInstance) _persistenceManager.newInstance(user, handle, PreferenceInstance.class);
	    pi.setPreference(pref);
	    pi.setName(spi.getDefinition().getName());
	    if (spi.getValues() != null){
	        // Arrays.asList gives a fixed-size list backed by spi's array, not a separate copy.
	        pi.setValues(Arrays.asList(spi.getValues()));
	    } else {
	        _logger.debug("no preference values in convertSimpleInstance", _loggingContext, user);
	    }
	    if (_logger.isDebugEnabled(_loggingContext, user)){
            _logger.debug("convertSimpleInstance END - retval: " + pi, _loggingContext, user);
        }
	    return pi;
	}
	
	/**
	 * Linear search by exact, case-sensitive name over the portlet's definitions. The first match
	 * wins, and a null name returns null without searching.
	 */
	private Preference findPreference(UserContextInterface user, String name, PreferenceContainer prefRoot) {
	    if (_logger.isDebugEnabled(_loggingContext, user)){
            _logger.debug("findPreference START - name: " + name + " prefRoot: " + prefRoot, _loggingContext, user);
        }
	    Preference retval = null;
	    if (name != null){
	        Portlet portlet = prefRoot.getPortletInstance().getPortlet();
            Iterator<Preference> iter = portlet.getPreferences().iterator();
            while (iter.hasNext()){
                Preference p = iter.next();
                if (p.getName().equals(name)){
                    retval = p;
                    break;
                }
            }
	    }
	    if (_logger.isDebugEnabled(_loggingContext, user)){
            _logger.debug("findPreference END - retval: " + retval, _loggingContext, user);
        }
        return retval;
    }

    /**
	 * Updates default values and read-only flags in the Portlet object from the portlet descriptor
	 */
	private void updateChangedPreferences(UserContextInterface user, Portlet portlet, PortletPreferencesType portletPreferencesType) {
		List<PreferenceType> preferenceTypes = portletPreferencesType.getPreference();
		if (_logger.isDebugEnabled(_loggingContext, user)){
			_logger.debug("updateChangedPreferences START - portlet: " + portlet + " prefs: " + preferenceTypes, _loggingContext, user);
		}
		//create a temporary map to hold the preference types from the portlet descriptor
		Map<String, PreferenceType> prefsMap = new HashMap<String, PreferenceType>();
		// Entries without a name cannot be matched and are left out of the map; if two entries
		// share a name, the later one wins.
		for (PreferenceType preferenceType : preferenceTypes) {
			NameType preferenceName = preferenceType.getName();
			if (preferenceName != null){
				prefsMap.put(preferenceName.getValue(), preferenceType);
			}
		}
		Set<Preference> storedPrefs = portlet.getPreferences();
		Iterator<Preference> iter = storedPrefs.iterator();
		// Stored preferences that are absent from the descriptor are kept unchanged, not removed.
		while (iter.hasNext()){
			Preference pref = iter.next();
			PreferenceType prefType = prefsMap.get(pref.getName());
			if (prefType == null){
				continue;
			}
			//update the preference object with the defaults and readonly from the portlet descriptor
			boolean readOnly = getReadOnly(user, prefType);
			pref.setReadOnly(readOnly);
			mergeDefaultValues(user, pref, prefType);
		}
		_logger.debug("updateChangedPreferences END", _loggingContext, user);
	}

	/**
	 * Brings a stored preference's default values in line with the descriptor's values. When the
	 * descriptor lists no values, the existing defaults are cleared.
	 */
	private void mergeDefaultValues(UserContextInterface user, Preference pref, PreferenceType prefType) {
		if (_logger.isDebugEnabled(_loggingContext, user)){
			_logger.debug("mergeDefaultValues START - pref: " + pref + " prefd: " + prefType, _loggingContext, user);
		}
		List<String> defaults = pref.getDefaultValues();
		List<ValueType> valueTypes = prefType.getValue();
		if (valueTypes.size() == 0 && defaults.size() > 0){
			_logger.debug("clearing defaults in mergeDefaultValues", _loggingContext, user);
			defaults.clear();
		} else {
			defaults.retainAll(valueTypes);
			for (ValueType valueType : valueTypes){
				if (!defaults.contains(valueType)){
					defaults.add(valueType.getValue());
				}
			}
		}
		// An empty default list is never left behind: it falls back to a single empty string. For
		// example, a descriptor entry with no values turns stored defaults [x, y] into [""].
		if (defaults.size() == 0){
			_logger.debug("adding empty string in mergeDefaultValues", _loggingContext, user);
			defaults.add("");
		}
		// The list was changed in place and is then set back on the preference.
		pref.setDefaultValues(defaults);
		_logger.debug("mergeDefaultValues END", _loggingContext, user);
	}

	/**
	 * Loops through the descriptor preferences and finds any new Preferences.  If ones are found they are added to the Portlet
	 */
	private void addNewPreferences(UserContextInterface user, Portlet portlet, PortletPreferencesType portletPreferencesType) throws PersistenceException {
		List<PreferenceType> preferenceTypes = portletPreferencesType.getPreference();
		if (_logger.isDebugEnabled(_loggingContext, user)){
			_logger.debug("addNewPreferences START - portlet: " + portlet + " prefs: " + preferenceTypes, _loggingContext, user);
		}
		Set<Preference> storedPrefs = portlet.getPreferences();
		// The nested scan compares each descriptor name with each stored name, so the cost grows
		// with the product of the two counts.
		for (PreferenceType preferenceType : preferenceTypes) { // run through the preferences from the portlet dd
			boolean found = false;
			Iterator<Preference> iter = storedPrefs.iterator();
			while (iter.hasNext()){
				Preference storedPref = iter.next();
				NameType preferenceName = preferenceType.getName();
				// if the current pref pulled from the portlet dd matches one from the stored prefs, it's not a new pref.
				if (preferenceName != null && preferenceName.getValue().equals(storedPref.getName())){
					found = true;
					break;
				}
			}
			if (!found){
				_logger.debug("No preference found in addNewPreferences", _loggingContext, user);
				Preference newPref = createPreferenceFromDescriptor(user, preferenceType);
				// null when the descriptor preference has no name; skip adding it.
				if (newPref != null) {
					portlet.addPreference(newPref);
				}
			}
		}
		_logger.debug("addNewPreferences END", _loggingContext, user);
	}

    /**
     * Adds a persistent Preference definition to the portlet behind the render state for each
     * entry in newPrefs, then saves that portlet. It uses the manager's own user and session, not
     * the caller's, and creates an empty configuration when the instance has none. In the finally
     * block the session is disconnected whenever it is connected, even if it was already connected
     * before the call.
     */
    public void createNewPreferences(UserContextInterface user,
            long portletRenderStateId, Map<String, SimplePreference> newPrefs) throws InvalidHandleException, PersistenceException, RemoteException {
    	if (_logger.isDebugEnabled(_loggingContext, user)){
            _logger.debug("createNewPreferences START - portletRenderStateId: " + portletRenderStateId + " newPrefs: " + newPrefs, _loggingContext, user);
        }
		List<OMRBase> toUpdate = new ArrayList<OMRBase>();
		Portlet portlet = null;
		try {
			if (!_persistenceManager.isSessionConnected(_securedUser, _handle)) {
				_persistenceManager.reconnectSession(_securedUser, _handle);
			}
			PreferenceContainer prefRoot = getPrefRoot(_securedUser, _handle, portletRenderStateId, true);
			portlet = prefRoot.getPortletInstance().getPortlet();
			Iterator<SimplePreference> iter = newPrefs.values().iterator();
			while (iter.hasNext()){
                SimplePreference p = iter.next();
				Preference pref = (Preference) _persistenceManager.newInstance(_securedUser, _handle, Preference.class);
				pref.setName(p.getName());
				// Without default values, the new definition keeps whatever defaults newInstance
				// gave it.
				if (p.getDefaultValues() != null) {
				    pref.setDefaultValues(Arrays.asList(p.getDefaultValues()));
				}
				pref.setReadOnly(p.isReadOnly());
				portlet.addPreference(pref);
			}
			// Only the portlet is passed to update; a stale-data conflict is rethrown as
			// PersistenceException.
			toUpdate.add((OMRBase) portlet);
			try {
				_persistenceManager.update(_securedUser, _handle, toUpdate);
			} catch (StaleDataException e) {
			    throw new PersistenceException(e);
			}
		} finally {
			if (_persistenceManager.isSessionConnected(_securedUser, _handle)) {
			    _persistenceManager.disconnectSession(_securedUser, _handle);
			}
		}
        _logger.debug("createNewPreferences END", _loggingContext, user);
	}

	/**
	 * Reads the descriptor's read-only flag: true only for ReadOnlyType.TRUE, and false when it is
	 * missing or has any other value.
	 */
	private boolean getReadOnly(UserContextInterface user,
			PreferenceType preferenceType) {
		if (_logger.isDebugEnabled(_loggingContext, user)){
			_logger.debug("getReadOnly START - pref: " + preferenceType, _loggingContext, user);
		}
		boolean retval = false;
		ReadOnlyType readOnlyType = preferenceType.getReadOnly();
		if (readOnlyType != null && readOnlyType == ReadOnlyType.TRUE){
			retval = true;
		}
		if (_logger.isDebugEnabled(_loggingContext, user)){
			_logger.debug("getReadOnly END - retval: " + retval, _loggingContext, user);
		}
		return retval;
	}

	/**
	 * Resolves a render state id to its portlet instance's configuration, which serves as the
	 * preference container. Returns null when no render state has that id, or when the instance
	 * has no configuration and createIfNeeded is false. With createIfNeeded true, a new
	 * configuration with an empty instance set is assigned to the instance; this method does not
	 * save it.
	 */
	private PreferenceContainer getPrefRoot(UserContextInterface user,
            SessionHandle handle, long portletRenderStateId, boolean createIfNeeded) throws PersistenceException,
            InvalidHandleException {
	    PortletConfiguration configuration = null;
	    PortletRenderState prs = (PortletRenderState) _persistenceManager.fetchById(user, handle, PortletRenderState.class.getName(), new Long(portletRenderStateId), false);
	    if (prs != null){
	        PortletInstance instance = prs.getPortletInstance();
	        PortletConfiguration config = instance.getPortletConfig();
	        if (config == null && createIfNeeded){
	            config = (PortletConfiguration) _persistenceManager.newInstance(user, handle, PortletConfiguration.class);
	            instance.assignPortletConfig(config);
	            config.setPreferenceInstances(new HashSet<PreferenceInstance>());
	        }
	        configuration = config;
	    }
        
        return (PreferenceContainer) configuration;
    }
}
