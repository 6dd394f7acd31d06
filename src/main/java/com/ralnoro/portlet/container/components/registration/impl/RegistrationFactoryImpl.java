/*
 * Builds the registration objects the registry stores. createRegistration requires the portlet web
 * application's context to be reachable from the given context. It derives the guid from the
 * context and portlet names, then finds or creates the portlet's stored model before building a
 * RegistrationImpl. Every registration shares one PortalContextImpl, built in the constructor.
 * Persistence and I/O failures surface as RegistrationException.
 */
package com.ralnoro.portlet.container.components.registration.impl;

import com.ralnoro.portal.data.model.Portlet;
import com.ralnoro.portal.persistence.InvalidHandleException;
import com.ralnoro.portal.persistence.PersistenceException;
import com.ralnoro.portal.persistence.StaleDataException;
import com.ralnoro.portlet.container.components.environment.extensions.ExtensionManager;
import com.ralnoro.portlet.container.components.persistence.PortletPersistenceHelper;
import com.ralnoro.portlet.container.components.registration.Registration;
import com.ralnoro.portlet.container.components.registration.RegistrationFactory;
import com.ralnoro.portlet.container.components.registration.impl.res.RB;
import com.ralnoro.portlet.container.oxm.PortletType;
import com.ralnoro.portlet.container.runtime.extensions.RegistrationException;
import com.ralnoro.portlet.container.runtime.extensions.RenderStateMachine;
import com.ralnoro.portlet.util.DigestUtils;
import com.ralnoro.webapp.components.Logger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Locale;

import javax.portlet.PortalContext;
import javax.servlet.ServletContext;

public class RegistrationFactoryImpl
  implements RegistrationFactory
{
  private static final String _loggingContext = RegistrationFactoryImpl.class.getName();

  private static final long serialVersionUID = -8568414896663374101L;
  private RenderStateMachine _renderStateMachine;
  private PortletPersistenceHelper _persistenceHelper;
  private PortalContext _portalContext;
  private Logger _logger;

  public RegistrationFactoryImpl(PortletPersistenceHelper persistenceHelper, RenderStateMachine renderStateMachine, ExtensionManager extensionManager, Logger logger)
  {
    this._renderStateMachine = renderStateMachine;

    // A single portal context is built here and passed to every registration this factory creates.
    this._portalContext = new PortalContextImpl(this._renderStateMachine, extensionManager);

    this._persistenceHelper = persistenceHelper;

    this._logger = logger;
  }

  @Override
  public Registration createRegistration(ServletContext context, String webAppContextName, PortletType portletType, String portletName, Locale locale)
    throws RegistrationException
  {
    // A null result means the web application cannot be reached from this context. The message
    // raised here asks for cross-context sharing to be enabled.
    ServletContext ctx = context.getContext("/" + webAppContextName);

    if (ctx == null) {
      String msg = RB.getStringResource("enable.cross.context.sharing.txt");

      throw new RegistrationException(msg);
    }

    // The guid depends only on the two names. Registering the same portlet again therefore gives
    // the same guid, and the registry's put replaces the earlier entry.
    String guid = DigestUtils.createKey(webAppContextName, portletName);
    Portlet portletModel = null;
    RegistrationImpl retval = null;
    try {
      // The lookup uses the name inside portletType, and the registry passes that same name as
      // portletName.
      portletModel = this._persistenceHelper.findPortlet(webAppContextName, portletType.getPortletName().getValue());

      if (portletModel == null) {
        String msg = RB.getStringResource("creating.portlet.in.createRegistration.txt");

        this._logger.debug_UseGeneric(msg, _loggingContext);

        // Only reached when the registry has not already created the portlet, for example when the
        // stored record disappeared in between.
        portletModel = this._persistenceHelper.createPortlet(webAppContextName, portletType);
      }

      try
      {
        retval = new RegistrationImpl(guid, ctx, webAppContextName, portletType, this._renderStateMachine, portletModel, this._portalContext, this._logger);
      }
      catch (IOException e)
      {
        throw new RegistrationException(e);
      }
    }
    catch (StaleDataException e) {
      try {
        portletModel = this._persistenceHelper.findPortlet(webAppContextName, portletType.getPortletName().getValue());

        if (portletModel == null)
          throw new RegistrationException("err.portlet.not.found");

        retval = new RegistrationImpl(guid, ctx, webAppContextName, portletType, this._renderStateMachine, portletModel, this._portalContext, this._logger);
      }
      catch (RemoteException ex) {
        throw new RegistrationException(ex);
      } catch (PersistenceException ex) {
        throw new RegistrationException(ex);
      } catch (InvalidHandleException ex) {
        throw new RegistrationException(ex);
      } catch (IOException ex) {
        throw new RegistrationException(ex);
      }
    } catch (RemoteException e) {
      throw new RegistrationException(e);
    } catch (PersistenceException e) {
      throw new RegistrationException(e);
    } catch (InvalidHandleException e) {
      throw new RegistrationException(e);
    }

    return retval;
  }
}
