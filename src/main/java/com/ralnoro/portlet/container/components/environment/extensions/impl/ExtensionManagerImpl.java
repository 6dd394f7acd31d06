/*
 * Keeps a fixed registry of five container extensions and hands out one shared instance of each by
 * name. The constructor stores its collaborators first and then asks for every registered name, so
 * all extensions are built eagerly. getExtension serves the cached instance or builds it once. A
 * name whose construction threw is moved to an unavailable list and is never retried. The public
 * methods are synchronized and guard the registry lists and the instance map.
 */
package com.ralnoro.portlet.container.components.environment.extensions.impl;

import com.ralnoro.portlet.container.adapter.extensions.impl.LegacyAdapterImpl;
import com.ralnoro.portlet.container.components.caches.ContentCache;
import com.ralnoro.portlet.container.components.environment.extensions.ExtensionManager;
import com.ralnoro.portlet.container.components.environment.extensions.impl.res.RB;
import com.ralnoro.portlet.container.runtime.extensions.ConfigurationRepository;
import com.ralnoro.portlet.container.runtime.extensions.EnvironmentInspector;
import com.ralnoro.portlet.container.runtime.extensions.Extension;
import com.ralnoro.portlet.container.runtime.extensions.MessageBus;
import com.ralnoro.portlet.container.runtime.extensions.ResponseCache;
import com.ralnoro.portlet.container.runtime.extensions.adapter.LegacyAdapter;
import com.ralnoro.webapp.components.configuration.ApplicationConfiguration;
import com.ralnoro.webapp.components.content.adapters.AdapterRequestDispatcher;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExtensionManagerImpl
    implements ExtensionManager
{

	private static final String _loggingContext = ExtensionManagerImpl.class.getName();

	private com.ralnoro.webapp.components.Logger _logger;

	private com.ralnoro.portal.persistence.PersistenceManager _persistenceManager;

	/**
	 * Holds the only names getExtension accepts; it is filled in the constructor and never changed
	 * afterwards.
	 */
	private List<String> _extensionNames = new ArrayList<String>(); 
	
    /**
     * Holds names whose construction threw. Once a name is here, getExtension always returns null
     * for it, even though it is still listed in getExtensionNames.
     */
    private List<String> _unavailable = new ArrayList<String>();
    
    /**
     * Holds one instance per name, created on first request. It is a plain HashMap, so every
     * access goes through the synchronized getExtension.
     */
    private Map<String, Extension> _extensions;
    private ContentCache _contentCache;


/**
 * Constructor sets up the list of available extensions and
 * creates instances.  If an instance cannot be created, it
 * is not available to be returned.
 * 
 * @param logger logger
 * @param persistenceManager PersistenceManager instance
 * @param contentCache ContentCache instance
 */
	public ExtensionManagerImpl(com.ralnoro.webapp.components.Logger logger,com.ralnoro.portal.persistence.PersistenceManager persistenceManager,ContentCache contentCache)
	{

		_extensionNames.add(EnvironmentInspector.EXTENSION_NAME);
		_extensionNames.add(ResponseCache.EXTENSION_NAME);
		_extensionNames.add(ConfigurationRepository.EXTENSION_NAME);
		_extensionNames.add(MessageBus.EXTENSION_NAME);
		_extensionNames.add(LegacyAdapter.EXTENSION_NAME); 
		
		// The map and all collaborators must be assigned before the loop below, because
		// createExtension passes them to each new extension.
		_extensions = new HashMap<String, Extension>();
		_logger = logger;
		_persistenceManager = persistenceManager;
		_contentCache = contentCache;
		
		// Builds each extension up front by calling getExtension. A failure is recorded in
		// _unavailable and is not thrown, so the manager is always constructed, even with some
		// extensions missing.
		Iterator<String> iter = _extensionNames.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			getExtension(key);
		}
	}
	
	public synchronized List<String> getExtensionNames ()
	{
		// Returns a read-only copy, so callers can neither change the registry nor see later
		// changes to it.
		List<String> retval = new ArrayList<String>();
		retval.addAll(_extensionNames);
		return Collections.unmodifiableList(retval);
	}

    public synchronized Extension getExtension (String name)
    {
        Extension retval = null;
        
        // An unregistered name, including null, is refused at this check, so createExtension only
        // ever sees registered, non-null names.
        if (_extensionNames.contains(name) && !_unavailable.contains(name)) {
            retval = _extensions.get(name);
            if (retval == null) {
                // Only a successful result is cached. When construction fails, createExtension has
                // already added the name to _unavailable, so the next call for it is refused at
                // the check above.
                retval = createExtension(name);
                if (retval != null) {
                    _extensions.put(name, retval);
                }
                else {
					String msg = RB.getStringResource("requested.extension.not.found.fmt.txt");
					String msgFormat = MessageFormat.format(msg, name);
					_logger.debug_UseGeneric(msgFormat, _loggingContext);
				}
            }
        }
        else if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
	        if (_unavailable.contains(name)) {
				String msg = RB.getStringResource("requested.extension.not.available.fmt.txt");
				String msgFormat = MessageFormat.format(msg, name);
				_logger.debug_UseGeneric(msgFormat, _loggingContext);
			}
			else {
				String msg = RB.getStringResource("requested.extension.not.valid.fmt.txt");
				String msgFormat = MessageFormat.format(msg, name);
	            _logger.debug_UseGeneric(msgFormat, _loggingContext);
            }
        }
        
        return retval;
    }
    
    private Extension createExtension (String name)
    {
        try {
			// Picks the implementation by exact name match. Each branch passes in the
			// collaborators that implementation needs.
			if (name.equals(EnvironmentInspector.EXTENSION_NAME)) {
				return new EnvironmentInspectorImpl(_logger, _persistenceManager);
			}
			else if (name.equals(ResponseCache.EXTENSION_NAME)) {
				return new ResponseCacheImpl(_contentCache, _logger);
			}
			else if (name.equals(ConfigurationRepository.EXTENSION_NAME)) {
				return new ConfigurationRepositoryImpl(_logger, _persistenceManager);
			}
			else if (name.equals(MessageBus.EXTENSION_NAME)) {
				return new MessageBusImpl(_logger);
			}
			else if (name.equals(LegacyAdapter.EXTENSION_NAME)) {
				// The legacy adapter gets the shared ResponseCache instance by calling
				// getExtension again. The lock is reentrant, so this nested call works on the same
				// thread. If ResponseCache is unavailable, the adapter receives null.
				return new LegacyAdapterImpl(new ApplicationConfiguration(), new AdapterRequestDispatcher(),
						(ResponseCache) getExtension(ResponseCache.EXTENSION_NAME));
			}
			else {
				String msg = RB.getStringResource("requested.extension.not.valid.fmt.txt");
				String msgFormat = MessageFormat.format(msg, name);
				_logger.debug_UseGeneric(msgFormat, _loggingContext);
            }
        } 
        catch (Throwable t) {
			_logger.error_UseGeneric(t.getMessage(), this.getClass().getName(), t);
			_unavailable.add(name);
        }
        
        // Reached after an unknown name or after a failure. getExtension treats null as not found
        // and does not cache it.
        return null;
    }
}
