/*
 * Keeps the in-memory table of portlet registrations and stores each portlet through the
 * persistence helper as it is registered. After init hooks this object into
 * PortletXmlRegistryImpl, portlet.xml text arrives through registerPortletXml or
 * unregisterPortletXml and is parsed into a PortletAppType. register waits for the portlet web
 * application's context, then registers each portlet while holding that portlet's own mutex. A
 * list of name keys blocks duplicate registration, and it changes together with the registration
 * map under the map's lock. Lookups copy the map's keys and test each registration against a
 * RegistrationQuery.
 */
package com.ralnoro.portlet.container.components.registration.impl;

import EDU.oswego.cs.dl.util.concurrent.Mutex;

import com.ralnoro.portal.data.model.Portlet;
import com.ralnoro.portal.persistence.InvalidHandleException;
import com.ralnoro.portal.persistence.PersistenceException;
import com.ralnoro.portal.persistence.StaleDataException;
import com.ralnoro.portlet.container.components.persistence.PortletPersistenceHelper;
import com.ralnoro.portlet.container.components.registration.PortletRegistry;
import com.ralnoro.portlet.container.components.registration.Registration;
import com.ralnoro.portlet.container.components.registration.RegistrationFactory;
import com.ralnoro.portlet.container.components.registration.RegistrationQuery;
import com.ralnoro.portlet.container.components.registration.impl.res.RB;
import com.ralnoro.portlet.container.oxm.PortletAppType;
import com.ralnoro.portlet.container.oxm.PortletType;
import com.ralnoro.portlet.container.oxm.handler.PortletXmlHandler;
import com.ralnoro.portlet.container.runtime.extensions.PortletXmlRegistry;
import com.ralnoro.portlet.container.runtime.extensions.PortletXmlRegistryImpl;
import com.ralnoro.portlet.container.runtime.extensions.RegistrationException;
import com.ralnoro.webapp.components.Logger;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;

import org.springframework.web.context.ServletContextAware;

public class PortletRegistryImpl
  implements PortletRegistry, PortletXmlRegistry, ServletContextAware
{
  private static final long serialVersionUID = 1L;
  private final String _loggingContext = getClass().getName();
  private ServletContext _servletContext;
  private RegistrationFactory _registrationFactory;
  private PortletPersistenceHelper _persistenceHelper;
  /**
   * Registrations keyed by guid; the same object is the lock for every change that touches both
   * this map and the name list.
   */
  private Map<String, Registration> _registrations;
  /**
   * Each entry joins the context name and the portlet name with no separator, so "app" and
   * "Weather" give "appWeather".
   */
  private List<String> _portletNamesRegistered;
  /**
   * One Mutex per "context:portlet" pair. Entries are created on first use and this class never
   * removes them.
   */
  private Map<String, Mutex> _portletLocks;
  private Logger _logger;

  public PortletRegistryImpl(RegistrationFactory registrationFactory, PortletPersistenceHelper persistenceHelper, Logger logger)
  {
    this._registrations = new Hashtable<String, Registration>();

    this._portletNamesRegistered = new ArrayList<String>();

    this._portletLocks = new Hashtable<String, Mutex>();

    this._registrationFactory = registrationFactory;
    this._persistenceHelper = persistenceHelper;
    this._logger = logger;
  }

  /**
   * register resolves the portlet web application against this context, so it must be set before
   * any registration.
   */
  public void setServletContext(ServletContext servletContext) {
    this._servletContext = servletContext;
  }

  /**
   * Makes this registry the listener behind PortletXmlRegistryImpl, which RegistrationServlet
   * hands each portlet application's portlet.xml to.
   */
  public void init() {
    PortletXmlRegistryImpl.createInstance(this);
  }

  public void destroy() {
    PortletXmlRegistryImpl.destroy();
  }

  @Override
  public void registerPortletXml(String webappContextName, String portletXml, Locale locale) throws RegistrationException
  {
    // A new handler parses the descriptor on each call.
    register(webappContextName, new PortletXmlHandler().getPortletAppType(portletXml), locale);
  }

  @Override
  public void unregisterPortletXml(String webappContextName, String portletXml)
  {
    // The descriptor is parsed again, and each portlet it names is unregistered by name in this
    // web application.
    for (PortletType portletType : new PortletXmlHandler().getPortletAppType(portletXml).getPortlet()) {
      unregister(webappContextName, portletType.getPortletName().getValue());
    }
  }

  @Override
  public void register(String portletsWebAppContextName, PortletAppType portletAppType, Locale locale)
    throws RegistrationException
  {
    // Wait up to 60 x 10 seconds for the portlet web application context to become available
    for (int i = 0; i < 60; i++) {
      // getContext returns null while the target context is not deployed, or when cross-context
      // access is not allowed. A null name becomes "/null" here.
      ServletContext checkContext = this._servletContext.getContext("/" + portletsWebAppContextName);

      if (checkContext != null) {
        break;
      }
      try
      {
        String msg = RB.getStringResource("waiting.for.resources.fmt.txt");

        String msgFormat = MessageFormat.format(msg, new Object[] { this._servletContext.getServletContextName(), portletsWebAppContextName });

        this._logger.info_UseGeneric(msgFormat, this._loggingContext);

        // An interrupted sleep is only logged, so the next attempt follows at once and the loop
        // keeps its count.
        Thread.sleep(10000L);
      } catch (InterruptedException e) {
        this._logger.error_UseGeneric(e.getMessage(), this._loggingContext, e);
      }

    }

    // After the wait, a null name and a context that is still unreachable both lead to the same
    // wrong-or-missing exception.
    if ((portletsWebAppContextName != null) && (this._servletContext.getContext("/" + portletsWebAppContextName) != null))
    {
      List<PortletType> portletTypes = portletAppType.getPortlet();

      // An empty descriptor is rejected before anything is stored.
      if ((portletTypes == null) || (portletTypes.size() == 0)) {
        String msg = RB.getStringResource("portlet.descriptor.empty.txt");

        throw new RegistrationException(msg);
      }

      Iterator<PortletType> iter = portletTypes.iterator();
      // Portlets are registered in descriptor order. If one throws, the rest are skipped, and
      // those already registered stay registered.
      while (iter.hasNext()) {
        PortletType portletType = iter.next();

        register(portletsWebAppContextName, portletType, locale);
      }
    }
    else
    {
      String msg = RB.getStringResource("webapp.name.wrong.or.missing.fmt.txt");

      String msgFormat = MessageFormat.format(msg, new Object[] { portletsWebAppContextName });

      throw new RegistrationException(msgFormat);
    }
  }

  public void register(String webAppContextName, PortletType portletType, Locale locale)
    throws RegistrationException
  {
    String portletName = portletType.getPortletName().getValue();

    // A portlet already registered in this web application is logged and skipped, and no exception
    // is thrown.
    if (this._portletNamesRegistered.contains(webAppContextName + portletName)) {
      String msg = RB.getStringResource("portlet.registration.failed.name.already.registered.fmt.txt");

      String msgFormat = MessageFormat.format(msg, new Object[] { portletName });

      this._logger.error_UseGeneric(msgFormat, this._loggingContext);

      return;
    }

    Mutex lock = getPortletLock(webAppContextName, portletName);
    // The lock is acquired before the try block, so the finally clause only ever releases a lock
    // this thread holds. If the wait is interrupted, the result is a RegistrationException.
    try {
      lock.acquire();
    } catch (InterruptedException e) {
      throw new RegistrationException(e);
    }

    try
    {
      // Whether the portlet is already stored decides between creating it and updating it from the
      // descriptor.
      Portlet portlet = this._persistenceHelper.findPortlet(webAppContextName, portletName);

      if (portlet == null) {
        String msg = RB.getStringResource("creating.portlet.fmt.txt");

        String msgFormat = MessageFormat.format(msg, new Object[] { portletName });

        this._logger.debug_UseGeneric(msgFormat, this._loggingContext);

        this._persistenceHelper.createPortlet(webAppContextName, portletType);
      }
      else {
        String msg = RB.getStringResource("updating.portlet.fmt.txt");

        String msgFormat = MessageFormat.format(msg, new Object[] { portletName });

        this._logger.debug_UseGeneric(msgFormat, this._loggingContext);

        this._persistenceHelper.updatePortlet(webAppContextName, portletType);
      }

      // The factory may find or create the stored portlet again while it builds the registration.
      Registration reg = this._registrationFactory.createRegistration(this._servletContext, webAppContextName, portletType, portletName, locale);

      synchronized (this._registrations) {
        // A registration with the same guid replaces the old entry. The name key is added in the
        // same locked step, so the duplicate check and the lookups see both changes together.
        this._registrations.put(reg.getGuid(), reg);

        this._portletNamesRegistered.add(webAppContextName + portletName);
      }

      String msg = RB.getStringResource("registered.portlet.fmt.txt");

      String msgFormat = MessageFormat.format(msg, new Object[] { portletName });

      this._logger.info_UseGeneric(msgFormat, this._loggingContext);
    }
    catch (RemoteException e) {
      throw new RegistrationException(e);
    } catch (PersistenceException e) {
      throw new RegistrationException(e);
    } catch (StaleDataException e) {
      throw new RegistrationException(e);
    } catch (InvalidHandleException e) {
      throw new RegistrationException(e);
    } finally {
      lock.release();
    }
  }

  public List<Registration> getAllRegistrations() {
    // Returns a copy, so callers can iterate it without holding the lock or seeing later changes.
    List<Registration> retval = new ArrayList<Registration>();
    synchronized (this._registrations)
    {
      retval.addAll(this._registrations.values());
    }
    return retval;
  }

  public List<Registration> lookupMultiple(RegistrationQuery query) {
    List<Registration> retval = processQuery(query, false);

    // No matches gives null, not an empty list, so callers have to check for null.
    if (retval.size() == 0) {
      retval = null;
    }

    return retval;
  }

  @Override
  public Registration lookup(RegistrationQuery query) {
    Registration retval = null;

    // Gives the first match in the Hashtable's key order, which is not defined, or null if nothing
    // matches.
    List<Registration> results = processQuery(query, true);

    if (results.size() > 0) {
      retval = results.get(0);
    }
    return retval;
  }

  /**
   * Only the first matching registration is removed, together with its name key, so the portlet
   * can be registered again.
   */
  @Override
  public void unregister(String webAppContextName, String portletName)
  {
    // A null context name or portlet name makes this call do nothing.
    if ((webAppContextName == null) || (portletName == null)) {
      return;
    }

    RegistrationQuery query = new RegistrationQuery();

    query.setWebAppContextName(webAppContextName);

    query.setPortletName(portletName);

    List<Registration> results = processQuery(query, true);

    if (results.size() > 0) {
      Registration r = results.get(0);

      synchronized (this._registrations) {
        this._registrations.remove(r.getGuid());
        this._portletNamesRegistered.remove(webAppContextName + portletName);
      }
      Mutex lock = getPortletLock(webAppContextName, portletName);
      // Acquiring and releasing waits for any registration of this portlet that is still in
      // progress; an interrupted wait holds no lock and releases none.
      try {
        lock.acquire();
        lock.release();
      } catch (InterruptedException e) {
        this._logger.error_UseGeneric(e.getMessage(), this._loggingContext, e);
      }
    }
  }

  /**
   * Copies the keys under the lock and then reads each entry without it. An entry removed after
   * the copy reads as null and is skipped. With stopAtFirst set, the scan ends at the first match,
   * so the result holds at most one registration.
   */
  private List<Registration> processQuery(RegistrationQuery query, boolean stopAtFirst) {
    if (this._logger.isDebugEnabled_UseGeneric(this._loggingContext)) {
      this._logger.debug_UseGeneric("processQuery START - query: " + query + " stopAtFirst: " + stopAtFirst, this._loggingContext);
    }

    List<Registration> retval = new ArrayList<Registration>();
    List<String> keys = null;
    synchronized (this._registrations) {
      keys = new ArrayList<String>();
      keys.addAll(this._registrations.keySet());
    }

    Iterator<String> iter = keys.iterator();
    while (iter.hasNext()) {
      String key = iter.next();
      Registration r = this._registrations.get(key);
      if (r != null)

      {
        // The query is tested against the registration's context name and the name of its stored
        // portlet model.
        if (query.doesKeyMatch(r.getContextName(), r.getPortletModel().getName()))

        {
          retval.add(r);
        }
      }
      if ((stopAtFirst) && (retval.size() > 0)) {
        break;
      }
    }

    if (this._logger.isDebugEnabled_UseGeneric(this._loggingContext)) {
      this._logger.debug_UseGeneric("processQuery END - retval: " + retval, this._loggingContext);
    }
    return retval;
  }

  /**
   * Synchronized on this registry, so two threads asking for the same pair always get the same
   * Mutex. For example, "app" and "Weather" share the key "app:Weather".
   */
  private synchronized Mutex getPortletLock(String webAppName, String portletName)
  {
    if (this._logger.isDebugEnabled_UseGeneric(this._loggingContext)) {
      this._logger.debug_UseGeneric("getPortletLock START - webAppName: " + webAppName + " portletName: " + portletName, this._loggingContext);
    }

    Mutex retval = null;
    String key = webAppName + ":" + portletName;

    retval = this._portletLocks.get(key);

    if (retval == null) {
      retval = new Mutex();
      this._portletLocks.put(key, retval);
    }

    if (this._logger.isDebugEnabled_UseGeneric(this._loggingContext)) {
      this._logger.debug_UseGeneric("getPortletLock END - retval: " + retval, this._loggingContext);
    }
    return retval;
  }

  @Override
  public List<ServletContext> getAllRegisteredServletContexts()
  {
    this._logger.debug_UseGeneric("getAllRegisteredServletContexts START", this._loggingContext);

    List<ServletContext> retval = new ArrayList<ServletContext>();
    synchronized (this._registrations)
    {
      List<Registration> registrations = new ArrayList<Registration>();

      registrations.addAll(this._registrations.values());

      Iterator<Registration> iter = registrations.iterator();

      while (iter.hasNext()) {
        Registration registration = iter.next();

        ServletContext ctx = registration.getServletContext();

        retval.add(ctx);
      }
    }

    if (this._logger.isDebugEnabled_UseGeneric(this._loggingContext)) {
      this._logger.debug_UseGeneric("getAllRegisteredServletContexts END - retval: " + retval, this._loggingContext);
    }

    return retval;
  }
}
