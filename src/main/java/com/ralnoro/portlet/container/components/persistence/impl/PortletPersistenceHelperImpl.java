package com.ralnoro.portlet.container.components.persistence.impl;

import com.ralnoro.portal.data.model.PortalDataInterface;
import com.ralnoro.portal.data.model.PortalPage;
import com.ralnoro.portal.data.model.Portlet;
import com.ralnoro.portal.data.model.PortletInstance;
import com.ralnoro.portal.data.model.PortletRenderState;
import com.ralnoro.portal.persistence.InvalidHandleException;
import com.ralnoro.portal.persistence.PersistenceException;
import com.ralnoro.portal.persistence.PersistenceManager;
import com.ralnoro.portal.persistence.SessionHandle;
import com.ralnoro.portal.persistence.StaleDataException;
import com.ralnoro.portlet.container.components.persistence.PortletPersistenceHelper;
import com.ralnoro.portlet.container.components.preferences.PortletPreferencesManager;
import com.ralnoro.portlet.container.oxm.DescriptionType;
import com.ralnoro.portlet.container.oxm.DisplayNameType;
import com.ralnoro.portlet.container.oxm.PortletPreferencesType;
import com.ralnoro.portlet.container.oxm.PortletType;
import com.ralnoro.portlet.container.oxm.PreferenceType;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserInitializationException;
import com.ralnoro.webapp.components.Logger;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The PortletPersistenceHelperImpl provides a collection of routines for
 * persisting the portlet object.
 * 
 * 
 */
public class PortletPersistenceHelperImpl
    implements PortletPersistenceHelper
{
    /**
     * internal area required for logging
     */
    private static final String _loggingContext = PortletPersistenceHelperImpl.class.getName();

    /**
     * The _manager field contains a PersistenceManager that we're going to
     * interact with.
     */
    private PersistenceManager _manager;

    /**
     * The _prefsManager field contains a PortletPreferencesManager
     */
    private PortletPreferencesManager _prefsManager;

    /**
     * The _handle field is a SessionHandle with which we will interact with the
     * PersistenceManager.
     */
    private SessionHandle _handle;

    /**
     * The _logger field contains Logger
     */
    private Logger _logger;

    /**
     * Every persistence call and log statement in this class is made on behalf of this user.
     */
    private UserContextInterface _securedUser;

    /**
     * Constructor for PortletPersistenceHelperImpl that requires a
     * PersistenceManager as a parameter.
     * 
     * @param persistenceManager the PersistenceManager
     * @throws UserInitializationException
     * @throws ServiceException
     * @throws RemoteException
     * @throws PersistenceException
     */
    public PortletPersistenceHelperImpl(UserContextInterface securedUser, PersistenceManager persistenceManager,
        PortletPreferencesManager prefsManager, Logger logger)
        throws UserInitializationException, ServiceException, RemoteException, PersistenceException
    {
        _securedUser = securedUser;
        _manager = persistenceManager;
        _prefsManager = prefsManager;
        _logger = logger;

        // The session handle is held for the life of the helper and replaced whenever an
        // InvalidHandleException forces a new session.
        _handle = _manager.startSession(_securedUser);
    }

    /**
     * This method obtains a serialized representation of the supplied
     * PortletType and creates a new database entry.
     * 
     * @param portletType the PortletType
     * @return the new Portlet as persisted
     */
    @Override
    public Portlet createPortlet(String webApp, PortletType portletType)
        throws PersistenceException, StaleDataException, RemoteException, InvalidHandleException
    {
        // Throws NullPointerException if the descriptor has no portlet name.
        String portletName = portletType.getPortletName().getValue();

        Portlet portlet = (Portlet) _manager.newInstance(_securedUser, _handle, Portlet.class);
        portlet.setName(portletName);
        portlet.setAppName(webApp);

        PortletPreferencesType portletPreferenceType = portletType.getPortletPreferences();
        if (portletPreferenceType != null)
        {

            portlet.setPreferenceValidator(portletPreferenceType.getPreferencesValidator());

            List<PreferenceType> preferenceTypes = portletPreferenceType.getPreference();
            for (PreferenceType preferenceType : preferenceTypes)
            {
                // Preferences without a name are skipped rather than persisted.
                if (preferenceType != null && preferenceType.getName() != null)
                {
                    portlet.addPreference(_prefsManager.createPreferenceFromDescriptor(_securedUser, preferenceType));
                }
            }
        }
        else
        {
            _logger.debug("prefs == null in createPortlet", _loggingContext, _securedUser);
        }

        mergeDescriptions(portlet, portletType);
        mergeDisplayNames(portlet, portletType);

        try
        {
            // On an invalid handle, a new session is started and the save is retried once; a
            // second failure propagates.
            portlet = (Portlet) _manager.update(_securedUser, _handle, PersistenceUtil.prepareForCall(portlet)).get(0);
        }
        catch (InvalidHandleException e)
        {
            _logger.error(e.getMessage(), _loggingContext, e, _securedUser);
            _handle = _manager.startSession(_securedUser);
            portlet = (Portlet) _manager.update(_securedUser, _handle, PersistenceUtil.prepareForCall(portlet)).get(0);
        }

        // The portlet returned by the first save is saved again, so a successful create always
        // performs two updates.
        List<Portlet> saved = _manager.update(_securedUser, _handle, PersistenceUtil.prepareForCall(portlet));
        portlet = saved.get(0);

        return portlet;
    }

    /**
     * This method obtains a serialized representation of the supplied
     * PortletType and updates an existing database entry.
     * 
     * @param webApp the WebApp context
     * @param portletType the PortletType
     * @return the new Portlet as persisted
     */
    @Override
    public Portlet updatePortlet(String webApp, PortletType portletType)
        throws PersistenceException, StaleDataException, RemoteException, InvalidHandleException
    {
        Portlet retval = null;

        String portletName = portletType.getPortletName().getValue();

        Portlet portlet = findPortlet(webApp, portletName);
        if (portlet != null)
        {
            portlet.setAppName(webApp);

            // The validator is synchronized with the descriptor in three cases: set when newly
            // declared, cleared when removed, replaced when it differs.
            if (portlet.getPreferenceValidator() == null && portletType.getPortletPreferences() != null &&
                portletType.getPortletPreferences().getPreferencesValidator() != null)
            {
                _logger.debug("Updating portlet with descriptor's preference validator in updatePortlet",
                    _loggingContext, _securedUser);
                portlet.setPreferenceValidator(portletType.getPortletPreferences().getPreferencesValidator());
            }

            else if (portlet.getPreferenceValidator() != null && (portletType.getPortletPreferences() == null ||
                portletType.getPortletPreferences().getPreferencesValidator() == null))
            {
                _logger.debug("Clearing portlet's preference validator in updatePortlet", _loggingContext,
                    _securedUser);
                portlet.setPreferenceValidator(null);
            }

            // check if the validator changed in the case where both old and new aren't null
            else if (portletType.getPortletPreferences() != null &&
                portletType.getPortletPreferences().getPreferencesValidator() != null &&
                !(portlet.getPreferenceValidator().equals(portletType.getPortletPreferences()
                    .getPreferencesValidator())))
            {
                _logger
                    .debug("Updating portlet with descriptor's new preference validator in updatePortlet",
                        _loggingContext, _securedUser);
                portlet.setPreferenceValidator(portletType.getPortletPreferences().getPreferencesValidator());
            }

            // if it's none of the above, do nothing (both are the same)


            mergePreferenceChanges(portlet, portletType);

            mergeDescriptions(portlet, portletType);
            mergeDisplayNames(portlet, portletType);

            List<Portlet> results = _manager.update(_securedUser, _handle, PersistenceUtil.prepareForCall(portlet));

            if (results != null && results.size() > 0)
            {

                retval = results.get(0);
                portlet = retval;
            }

        }
        else
        {
            _logger.debug("portlet(" + portletName + ") == null in updatePortlet", _loggingContext, _securedUser);
        }

        // A missing portlet returns null; otherwise the portlet returned by the first save is saved
        // again, and the result comes from the second save.
        if (portlet != null)
        {
            mergePreferenceChanges(portlet, portletType);

            mergeDescriptions(portlet, portletType);
            mergeDisplayNames(portlet, portletType);

            List<Portlet> results = _manager.update(_securedUser, _handle, PersistenceUtil.prepareForCall(portlet));

            if (results != null && results.size() > 0)
            {

                retval = results.get(0);
            }
        }

        return retval;
    }

    /*
     * Merges the descriptor's preference settings into the portlet's preferences.
     */
    private void mergePreferenceChanges(Portlet portlet, PortletType portletType)
        throws PersistenceException
    {
        PortletPreferencesType portletPreferencesType = portletType.getPortletPreferences();

        // Preferences are merged whenever the descriptor has a preferences section; its id is optional.
        if (portletPreferencesType != null)
        {
            List<PreferenceType> preferenceTypes = portletPreferencesType.getPreference();

            if (preferenceTypes.isEmpty())
            {
                // the descriptor has no preferences; add an empty one before merging
                PreferenceType preferenceType = new PreferenceType();
                // This adds a placeholder to the descriptor's own preference list, so the passed
                // PortletType is changed.
                preferenceTypes.add(preferenceType);

                _prefsManager.mergeChanges(_securedUser, portlet, portletPreferencesType);

            }
            else
            {
                _prefsManager.mergeChanges(_securedUser, portlet, portletPreferencesType);
            }
        }
    }

    /**
     * This method finds the persisted Portlet for the supplied web
     * application and portlet name.
     * 
     * @param webApp the WebApp context
     * @param portletName the PortletName
     * @return the Portlet, or null if none was found
     */
    @Override
    public Portlet findPortlet(String webApp, String portletName)
        throws PersistenceException, InvalidHandleException, RemoteException
    {
        Portlet retval = null;

        Map<String, String> params = new HashMap<String, String>();
        params.put("appName", webApp);
        params.put("portletName", portletName);

        // Queries here run between reconnect and disconnect, and the finally block disconnects
        // even when the query throws.
        _manager.reconnectSession(_securedUser, _handle);
        try
        {
            List<PortalDataInterface> results = invokeQuery(
                "com.ralnoro.portal.data.model.FindSpecificPortlet", params, false);

            if (results != null && results.size() > 0)
            {
                // Only the first match is returned if the query yields several.
                retval = (Portlet) results.get(0);
            }
        }
        finally
        {
            _manager.disconnectSession(_securedUser, _handle);
        }

        return retval;
    }

    /**
     * Finds the portlet and saves it unchanged; nothing happens if it is not found.
     */
    public void togglePortlet(String appName, String portletName)
        throws PersistenceException, InvalidHandleException, RemoteException, StaleDataException
    {
        Portlet portlet = findPortlet(appName, portletName);

        if (portlet != null)
        {
            // re-save the portlet without changes
            _manager.update(_securedUser, _handle, PersistenceUtil.prepareForCall(portlet));
        }
    }

    /**
     * Find the PortalPage for the PortletInstance.
     * 
     * @param instance the PortletInstance for which page is being identified
     * @return the PortalPage to which the PortletInstance belongs
     */
    @Override
    public PortalPage findPageForPortletInstance(PortletInstance instance)
        throws PersistenceException
    {
        // Throws NullPointerException if the instance has no portlet list.
        return instance.getPortletList().getPage();
    }

    /**
     * Find the PortletRenderState object by its Id.
     * 
     * @param caller the UserContext for whom all requests should be augmented
     * @param handle the SessionHandle used for persistence operations
     * @param id the Serializable id of the PortletRenderState object to be
     *            retrieved.
     * @return a PortletRenderState
     */
    @Override
    public PortletRenderState findRenderStateById(UserContextInterface caller, SessionHandle handle, Serializable id)
        throws PersistenceException
    {
        PortletRenderState retval = null;

        try
        {
            retval = (PortletRenderState) _manager.fetchById(caller, handle, PortletRenderState.class.getName(), id,
                false);
        }
        catch (InvalidHandleException e)
        {
            // An invalid handle is logged and the method returns null instead of throwing.
            _logger.error(e.getMessage(), _loggingContext, e, _securedUser);
        }

        return retval;
    }

    /**
     * Persist a copy of the PortletRenderState, structuring the attachment
     * between the render state and the PortletInstance for which it operates.
     * 
     * @param caller the UserContext for whom all requests should be augmented
     * @param handle the SessionHandle used for the duration of this process
     * @param renderState the PortletRenderState
     * @return a PortletRenderState object representing the results of the
     *         persistence
     */
    @Override
    public PortletRenderState persistRenderState(UserContextInterface caller, SessionHandle handle,
        PortletRenderState renderState)
        throws PersistenceException, InvalidHandleException, StaleDataException
    {
        List<PortletRenderState> results = _manager.update(caller, handle, PersistenceUtil.prepareForCall(renderState));

        PortletRenderState retval = null;
        // Returns null if the update yields no result.
        if (results != null && results.size() > 0)
        {
            retval = results.get(0);
        }

        return retval;
    }

    public PortalPage findPortalPage(UserContextInterface caller, SessionHandle handle, Serializable pageId)
        throws PersistenceException, InvalidHandleException
    {
        return (PortalPage) _manager.fetchById(caller, handle, PortalPage.class.getName(), pageId, true);
    }

    /**
     * Ends the persistence session and releases the preferences manager.
     */
    public void destroy()
    {
        try
        {
            // Session shutdown failures are ignored so destroy always completes and releases the
            // preferences manager.
            _manager.endSession(_securedUser, _handle);
        }
        catch (RemoteException e)
        {
            // we're moving on
        }
        catch (InvalidHandleException e)
        {
            // we're moving on
        }
        catch (PersistenceException e)
        {
            // we're moving on
        }

        _prefsManager = null;
    }


    /**
     * Merges the description entries in the PortletType into the Portlet
     * 
     * @param portlet the Portlet to put descriptions into
     * @param portletType the PortletType we are going to get descriptions from
     */
    private void mergeDescriptions(Portlet portlet, PortletType portletType)
    {
        List<DescriptionType> descriptionTypes = portletType.getDescription();

        if (_logger.isDebugEnabled(_loggingContext, _securedUser))
        {
            _logger.debug("mergeDescriptions START - portlet: " + portlet + " descs: " + descriptionTypes,
                _loggingContext, _securedUser);
        }

        // Descriptions are merged only when the portlet already holds a description map; otherwise
        // nothing is written.
        if (descriptionTypes != null && descriptionTypes.size() > 0 && portlet.getNlsDescription() != null)
        {
            for (DescriptionType descriptionType : descriptionTypes)
            {
                if (descriptionType.getLang() == null)
                {
                    // Entries without a language default to "en", and the descriptor entry itself
                    // is changed to record that.
                    descriptionType.setLang("en");
                }

                // Entries with the same language overwrite each other, so the last one wins.
                portlet.putNlsDescription(descriptionType.getLang(), descriptionType.getValue());
            }
        }
        else
        {
            _logger.debug("There are no descriptions to merge in mergeDescriptions", _loggingContext, _securedUser);
        }
        _logger.debug("mergeDescriptions END", _loggingContext, _securedUser);
    }

    /**
     * Merges the display name entries in the PortletType into the Portlet
     * 
     * @param portlet the Portlet to put display names into
     * @param portletType the PortletType we are going to get display names from
     */
    private void mergeDisplayNames(Portlet portlet, PortletType portletType)
    {
        List<DisplayNameType> displayNameTypes = portletType.getDisplayName();

        if (_logger.isDebugEnabled(_loggingContext, _securedUser))
        {
            _logger.debug("mergeDisplayNames START - portlet: " + portlet + " names: " + displayNameTypes,
                _loggingContext, _securedUser);
        }

        // Display names follow the same rules as descriptions: a name map must already exist, and
        // a missing language becomes "en".
        if (displayNameTypes != null && displayNameTypes.size() > 0 && portlet.getNlsName() != null)
        {
            for (DisplayNameType displayNameType : displayNameTypes)
            {
                if (displayNameType.getLang() == null)
                {
                    displayNameType.setLang("en");
                }

                portlet.putNlsName(displayNameType.getLang(), displayNameType.getValue());
            }
        }
        else
        {
            _logger.debug("There are no descriptions to merge in mergeDisplayNames", _loggingContext, _securedUser);
        }
        _logger.debug("mergeDisplayNames END", _loggingContext, _securedUser);
    }


    /**
     * The invokeQuery utility method provides a wrapper for the invocation of a query through the PML. It will retry
     * once if it is determined that an InvalidHandleException is the cause of a failure.
     * <p>
     * 
     * @param queryName the String representing the name of the query we're going to execute.
     * @param params a Map containing parameters for the query we're going to execute.
     * @param applyFilter set to true means apply plural filter if available; false means don't apply
     * @return a List of objects that are the result of the query execution.
     */
    private List<PortalDataInterface> invokeQuery(String queryName, Map params, boolean applyFilter)
        throws PersistenceException
    {
        if (_logger.isDebugEnabled(_loggingContext, _securedUser))
        {
            _logger.debug("invokeQuery START - queryName: " + queryName + " params: " + params + " applyFilter: " +
                applyFilter, _loggingContext, _securedUser);
        }
        List<PortalDataInterface> retval = null;

        try
        {
            if (params == null)
            {
                // A null params map selects the query overload that takes no parameters.
                retval = _manager.executeNamedQuery(_securedUser, _handle, queryName, applyFilter);
            }
            else
            {
                retval = _manager.executeNamedQuery(_securedUser, _handle, queryName, params, applyFilter);
            }
        }
        catch (InvalidHandleException e)
        {
            // retry the request once with a fresh handle
            try
            {
                // The retry replaces the shared handle, so later calls use the new session; any
                // failure during the retry is wrapped in PersistenceException.
                _handle = _manager.startSession(_securedUser);
                if (params == null)
                {
                    retval = _manager.executeNamedQuery(_securedUser, _handle, queryName, applyFilter);
                }
                else
                {
                    retval = _manager.executeNamedQuery(_securedUser, _handle, queryName, params, applyFilter);
                }
            }
            catch (RemoteException ex)
            {
                throw new PersistenceException(ex);
            }
            catch (InvalidHandleException ex)
            {
                throw new PersistenceException(ex);
            }
        }
        if (_logger.isDebugEnabled(_loggingContext, _securedUser))
        {
            _logger.debug("invokeQuery END - retval: " + retval, _loggingContext, _securedUser);
        }
        return retval;
    }
}
