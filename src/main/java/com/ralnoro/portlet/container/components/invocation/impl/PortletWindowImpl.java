/*
 * Holds the state of one portlet window on a portal page: its portlet mode and window state,
 * render parameters, title, redirect target, caching settings and preferences, all tied to a
 * stored render state record found by id. restore loads that record and its preferences, and
 * setRenderState can supply a record directly; both derive the current mode and window state from
 * the record's integer codes. Mode and window state changes are checked against a render state
 * machine, then written back into the in-memory record as integer codes. store later writes the
 * record and any ready preferences and then releases it.
 */
package com.ralnoro.portlet.container.components.invocation.impl;

import com.ralnoro.portal.data.model.PortalPage;
import com.ralnoro.portal.data.model.PortletRenderState;
import com.ralnoro.portal.persistence.SessionHandle;
import com.ralnoro.portlet.container.components.invocation.PortletWindow;
import com.ralnoro.portlet.container.components.persistence.PortletPersistenceHelper;
import com.ralnoro.portlet.container.components.preferences.PortletPreferencesManager;
import com.ralnoro.portlet.container.components.registration.Registration;
import com.ralnoro.portlet.container.oxm.ExpirationCacheType;
import com.ralnoro.portlet.container.runtime.extensions.InternalPortletPreferences;
import com.ralnoro.portlet.container.runtime.extensions.RenderStateMachine;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.webapp.components.Logger;

import java.util.HashMap;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletPreferences;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;
import javax.servlet.RequestDispatcher;

/**
 * Equality and hash code both come from the held render state record. A window with no record
 * loaded, either before restore or setRenderState or after store, has a null record, so those
 * methods rely on restore or setRenderState having run first.
 */
public class PortletWindowImpl implements PortletWindow
{
   /**
    * static logging context that can be checked for debugging level
    */
   private final static String _loggingContext = PortletWindowImpl.class.getName();
   
   /**
    * Key used by restore to look up both the render state record and the preferences for this
    * window; setRenderState does not change it.
    */
   private long _renderStateId;
   /**
    * Filled by restore or setRenderState and set back to null by store. Mode and window state
    * changes are written into this object, so it is the in-memory copy that store later persists.
    */
   private PortletRenderState _renderState;
   private PortalPage _page;
   private Registration _portletRegistration;
   /**
    * Decides which mode and window state pairs are allowed. Every validity check and both setters
    * pass through it.
    */
   private RenderStateMachine _renderStateMachine;
   /**
    * Live map of render parameters. getRenderParameters hands out this same map, so a caller's
    * changes to it show up in this window.
    */
   private Map<String, String[]> _renderParams = new HashMap<String, String[]>();
   /**
    * Current mode and window state, derived from the record's codes on restore or setRenderState
    * and changed only through the validated setters.
    */
   private PortletMode _portletMode;
   /**
    * The prior values are only stored and returned here; no other method reads or writes them.
    */
   private PortletMode _priorPortletMode;
   private WindowState _windowState;
   private WindowState _priorWindowState;
   /**
    * Only resetDirtyFlag writes this field, so isDirty reports false after any reset.
    */
   private boolean _isDirty;
   /**
    * Cacheability and interval are first set by the constructor from the portlet type's expiration
    * cache setting; the public setters can change them later.
    */
   private boolean _isCacheable;
   private int _cacheInterval;
   private String _title;
   /**
    * Assigned only by restore, so getPreferences returns null until restore has run.
    */
   private InternalPortletPreferences _prefs; //delayed load
   /**
    * A non-null value is what makes isRedirect return true; setting it back to null clears the
    * redirect.
    */
   private String _redirectLocation;
   private Logger _logger;
   private UserContextInterface _userContext;
   private SessionHandle _sessionHandle;
   
   public PortletWindowImpl(
      UserContextInterface userContext,
      SessionHandle sessionHandle,
      long renderStateId,
      Registration portletRegistration,
      PortalPage page,
      RenderStateMachine renderStateMachine,
      Logger logger)
   {
      // The logger and user context are assigned first because every debug call below, including
      // the one at the start of the constructor, uses them.
      _logger = logger;
      _userContext = userContext;
      _sessionHandle = sessionHandle;
      
      // The isDebugEnabled guard keeps the long message string from being built when debug logging
      // is off. The same pattern repeats in every method where a message joins values.
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("Ctor START - renderStateId: "+ renderStateId +
                 " portletRegistration: "+ portletRegistration +
                 " page: "+ page +
                 " renderStateMachine: "+ renderStateMachine, _loggingContext, _userContext);
      
      _renderStateId = renderStateId;
      _page = page;
      _portletRegistration = portletRegistration;
      _renderStateMachine = renderStateMachine;
      
      // The registration is dereferenced here, so the constructor needs a non-null registration
      // whose portlet type is available.
      ExpirationCacheType expirationCacheType
         = _portletRegistration.getPortletType().getExpirationCache();
      
      // A missing expiration cache setting means not cacheable, and the interval stays at its
      // default of 0. When the setting is present, its value becomes the cache interval.
      if (expirationCacheType == null)
      {
         _logger.debug("portletWindow is not cachable", _loggingContext, _userContext);
         isCacheable(false);
      }
      else
      {
         _logger.debug("portletWindow is cachable", _loggingContext, _userContext);
         isCacheable(true);
         setCacheInterval(expirationCacheType.getValue());
      }

      _logger.debug("Ctor END", _loggingContext, _userContext);
   }
   
   @Override
   public String toString()
   {
      // Null fields such as a title that was never set, or a render state released by store, print
      // as "null" rather than failing.
      StringBuffer sb = new StringBuffer();
      sb.append("PortletWindow: Title(").append(_title).
         append(") RenderState(").append(_renderState).
         append(") Page(").append(_page).append(")");
      return sb.toString();
   }
   
   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#getRenderState()
    */
   @Override
   public PortletRenderState getRenderState()
   {
      _logger.debug("getRenderState START", _loggingContext, _userContext);

      // Returns null if neither restore nor setRenderState has run, or if store has since released
      // the record.
      PortletRenderState retval = _renderState;

      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("getRenderState END - retval: "+ retval, _loggingContext, _userContext);

      return retval;
   }
   
   public void setRenderState(PortletRenderState prs)
   {
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("setRenderState START - prs: "+ prs, _loggingContext, _userContext);

      // The record is stored first, and then mode and window state are derived from its codes.
      // This keeps the fields in line with the new record, but the prefs and the stored id are
      // left unchanged.
      _renderState = prs;
      restorePortletMode(prs, _userContext);
      restoreWindowState(prs, _userContext);
      
      _logger.debug("setRenderState END", _loggingContext, _userContext);
   }
   
   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#getPageId()
    */
   @Override
   public long getPageId()
   {
      _logger.debug("getPageId START", _loggingContext, _userContext);

      long retval = _page.getId();
      
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("getPageId END - retval: "+ retval, _loggingContext, _userContext);
      
      return retval;
   }

   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#equals(java.lang.Object)
    */
   @Override
   public boolean equals(Object other)
   {
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("equals START - other: "+ other, _loggingContext, _userContext);

      // Any object that is not a PortletWindowImpl, null included, is unequal. Two windows are
      // equal when their render state records are equal, whatever their parameters, titles or
      // pages.
      if (!(other instanceof PortletWindowImpl))
         return false;

      PortletWindowImpl window = (PortletWindowImpl)other;

      boolean retval = window.getRenderState().equals(getRenderState());

      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("equals END - retval: "+ retval, _loggingContext, _userContext);
      
      return retval;
   }
   
   @Override
   public int hashCode()
   {
      // Mixes the record's hash into a fixed seed, which keeps hashCode consistent with equals.
      // For a record hash of 10, the result is 37 * 19 + 10 = 713.
      int result = 19;
      result = 37 * result + getRenderState().hashCode();
      return result;
   }

   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#getRenderParameters()
    */
   @Override
   public Map<String, String[]> getRenderParameters()
   {
      _logger.debug("getRenderParameters START", _loggingContext, _userContext);

      // The live internal map is returned, not a copy.
      Map<String, String[]> retval = _renderParams;
      
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("getRenderParameters END - retval: "+ retval, _loggingContext, _userContext);
      
      return retval;
   }

   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#getRenderParameterValue(java.lang.String)
    */
   @Override
   public String getRenderParameterValue(String name)
   {
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("getRenderParameterValue START - name: "+ name, _loggingContext, _userContext);

      String retval = null;
      
      // A missing name and a name mapped to an empty array both give null. For example, {"a":
      // ["x","y"]} returns "x" for "a".
      String[] values = _renderParams.get(name);
      
      if ((values != null) && (values.length > 0))
      {
         retval = values[0];
      }
      
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("getRenderParameterValue END - retval: "+ retval, _loggingContext, _userContext);
      
      return retval;
   }

   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#getRenderParameterValues(java.lang.String)
    */
   @Override
   public String[] getRenderParameterValues(String name)
   {
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("getRenderParameterValues START - name: "+ name, _loggingContext, _userContext);

      // Returns the stored array itself, so a caller who changes it also changes the window's
      // parameter.
      String[] retval = _renderParams.get(name);
      
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("getRenderParameterValues END - retval: "+ retval, _loggingContext, _userContext);
      
      return retval;
   }

   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#setRenderParameter(java.lang.String,
    *      java.lang.String)
    */
   @Override
   public void setRenderParameter(String name, String value)
   {
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("setRenderParameter START - name: "+ name +
                 " value: "+ value, _loggingContext, _userContext);

      // Wraps the single value in a one-element array, so later reads get a length-1 array for
      // this name.
      setRenderParameter(name, new String[] { value });

      _logger.debug("setRenderParameter END", _loggingContext, _userContext);
   }

   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#setRenderParameter(java.lang.String,
    *      java.lang.String[])
    */
   @Override
   public void setRenderParameter(String name, String[] values)
   {
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("setRenderParameter START - name: "+ name +
                 " values: "+ values, _loggingContext, _userContext);

      // put replaces any earlier values for the name, so repeated calls do not add up.
      _renderParams.put(name, values);
      
      _logger.debug("setRenderParameter END", _loggingContext, _userContext);
   }

   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#setRenderParameters(java.util.Map)
    */
   @Override
   public void setRenderParameters(Map<String, String[]> params)
   {
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("setRenderParameters START - params: "+ params, _loggingContext, _userContext);

      // Clearing first makes this a full replacement: names missing from params are removed, not
      // kept from before.
      clearRenderParameters();
      _renderParams.putAll(params);
      
      _logger.debug("setRenderParameters END", _loggingContext, _userContext);
   }

   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#clearRenderParameters()
    */
   @Override
   public void clearRenderParameters()
   {
      _logger.debug("clearRenderParameters START", _loggingContext, _userContext);

      _renderParams.clear();
      
      _logger.debug("clearRenderParameters END", _loggingContext, _userContext);
   }

   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#getProxyDispatcher()
    */
   @Override
   public RequestDispatcher getProxyDispatcher()
   {
      _logger.debug("getProxyDispatcher START", _loggingContext, _userContext);

      RequestDispatcher retval = null;

      // A null registration yields a null dispatcher instead of an exception.
      if (_portletRegistration != null)
         retval = _portletRegistration.getProxyDispatcher();
      
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("getProxyDispatcher END - retval: "+ retval, _loggingContext, _userContext);

      return retval;
   }

   /**
    * @see javax.portlet.PortletRequest#setPortletMode(PortletMode)
    */
   @Override
   public void setPortletMode(PortletMode mode) throws PortletModeException
   {
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("setPortletMode START - mode: "+ mode, _loggingContext, _userContext);

      // The new mode is checked against the current window state. When the pair is rejected, the
      // exception is thrown before any field or record changes, so the window keeps its old mode.
      if (_renderStateMachine.isCombinationValid(mode, _windowState))
      {
         _portletMode = mode;
         // Writes the new mode and the unchanged window state into the in-memory record as integer
         // codes. The database is not touched until store runs.
         persist(_windowState, mode, _userContext);
      }
      else
      {
         throw new PortletModeException(
            mode.toString() + " not allowed for window state " + _windowState.toString(), mode);
      }
      
      _logger.debug("setPortletMode END", _loggingContext, _userContext);
   }

   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#getPortletMode()
    */
   @Override
   public PortletMode getPortletMode()
   {
      _logger.debug("getPortletMode START", _loggingContext, _userContext);

      PortletMode retval = _portletMode;
      
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("getPortletMode END - retval: "+ retval, _loggingContext, _userContext);
      
      return retval;
   }
   
   /**
    * @see javax.portlet.PortletRequest#setWindowState(WindowState)
    */
   @Override
   public void setWindowState(WindowState state) throws WindowStateException
   {
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("setWindowState START - state: "+ state, _loggingContext, _userContext);

      // The new window state is checked against the current mode. When the pair is rejected,
      // nothing changes and a WindowStateException carrying the requested state is thrown.
      if (_renderStateMachine.isCombinationValid(_portletMode, state))
      {
         _windowState = state;
         // Both codes are written into the record, as in setPortletMode.
         persist(state, _portletMode, _userContext);
      }
      else
      {
         throw new WindowStateException(
            state.toString() + " not allowed for portlet mode " + _portletMode.toString(), state);
      }
      
      _logger.debug("setWindowState END", _loggingContext, _userContext);
   }

   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#getWindowState()
    */
   @Override
   public WindowState getWindowState()
   {
      _logger.debug("getWindowState START", _loggingContext, _userContext);

      WindowState retval = _windowState;
      
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("getWindowState END - retval: "+ retval, _loggingContext, _userContext);
      
      return retval;
   }

   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#isCombinationValid(PortletMode,
    *      WindowState)
    */
   @Override
   public boolean isCombinationValid(PortletMode mode, WindowState state)
   {
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("isCombinationValid START - mode: "+ mode +
                 " state: "+ state, _loggingContext, _userContext);
      
      // Checks any pair without looking at or changing the window's current values.
      boolean retval = _renderStateMachine.isCombinationValid(mode, state);
      
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("isCombinationValid END - retval: "+ retval, _loggingContext, _userContext);
      
      return retval;
   }
   
   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#isWindowStateValid(WindowState)
    */
   @Override
   public boolean isWindowStateValid(WindowState state)
   {
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("isWindowStateValid START - state: "+ state, _loggingContext, _userContext);
      
      // Answers whether setWindowState would accept this state, given the current mode.
      boolean retval = _renderStateMachine.isCombinationValid(_portletMode, state);
      
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("isWindowStateValid END - retval: "+ retval, _loggingContext, _userContext);
      
      return retval;
   }

   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#isPortletModeValid(PortletMode)
    */
   @Override
   public boolean isPortletModeValid(PortletMode mode)
   {
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("isPortletModeValid START - mode: "+ mode, _loggingContext, _userContext);
      
      // Answers whether setPortletMode would accept this mode, given the current window state.
      boolean retval = _renderStateMachine.isCombinationValid(mode, _windowState);
      
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("isPortletModeValid END - retval: "+ retval, _loggingContext, _userContext);
      
      return retval;
   }
   
   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#getRegistration()
    */
   @Override
   public Registration getRegistration()
   {
      _logger.debug("getRegistration START", _loggingContext, _userContext);

      Registration retval = _portletRegistration;
      
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("getRegistration END - retval: "+ retval, _loggingContext, _userContext);

      return retval;
   }

   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#setTitle(String)
    */
   @Override
   public void setTitle(String title)
   {
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("setTitle START - title: "+ title, _loggingContext, _userContext);
      
      _title = title;
      
      _logger.debug("setTitle END", _loggingContext, _userContext);
   }
   
   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#getTitle()
    */
   @Override
   public String getTitle()
   {
      // Both debug lines are written only when debug logging is on, since even the START line is
      // inside the guard.
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
      {
         _logger.debug("getTitle START", _loggingContext, _userContext);
         _logger.debug("getTitle END - retval: "+ _title, _loggingContext, _userContext);
      }

      return _title;
   }
   
   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#isDirty()
    */
   @Override
   public boolean isDirty()
   {
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
      {
         _logger.debug("isDirty START", _loggingContext, _userContext);
         _logger.debug("isDirty END - retval: "+ _isDirty, _loggingContext, _userContext);
      }
      
      return _isDirty;
   }

   /**
    * Resets the dirty flag.
    */
   public void resetDirtyFlag()
   {
      _logger.debug("resetDirtyFlag START", _loggingContext, _userContext);

      _isDirty = false;
      
      _logger.debug("resetDirtyFlag END", _loggingContext, _userContext);
   }

   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#isPortletAvailable()
    */
   @Override
   public boolean isPortletAvailable()
   {
      _logger.debug("isPortletAvailable START", _loggingContext, _userContext);
      
      // Availability means only that a registration object exists.
      boolean retval = (_portletRegistration != null);
      
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("isPortletAvailable END - retval: "+ retval, _loggingContext, _userContext);
      
      return retval;
   }
   
   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#isCacheable()
    */
   @Override
   public boolean isCacheable()
   {
      _logger.debug("isCacheable START", _loggingContext, _userContext);
      
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("isCacheable END - retval: "+ _isCacheable, _loggingContext, _userContext);
      
      return _isCacheable;
   }
   
   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#isRedirect()
    */
   @Override
   public boolean isRedirect()
   {
      _logger.debug("isRedirect START", _loggingContext, _userContext);

      // Redirect status follows setRedirectLocation: any non-null location, an empty string
      // included, counts as a redirect.
      boolean retval = (_redirectLocation != null);
      
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("isRedirect END - retval: "+ retval, _loggingContext, _userContext);
      
      return retval;
   }

   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#setRedirectLocation(String)
    */
   @Override
   public void setRedirectLocation(String location)
   {
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("setRedirectLocation START - location: "+ location, _loggingContext, _userContext);
      
      _redirectLocation = location;
      
      _logger.debug("setRedirectLocation END", _loggingContext, _userContext);
   }
   
   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#getRedirectLocation()
    */
   @Override
   public String getRedirectLocation()
   {
      _logger.debug("getRedirectLocation START", _loggingContext, _userContext);
      
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("getRedirectLocation END - retval: "+ _redirectLocation, _loggingContext, _userContext);
      
      return _redirectLocation;
   }
   
   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#isCacheable(boolean)
    */
   @Override
   public void isCacheable(boolean flag)
   {
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("isCacheable START - flag: "+ flag, _loggingContext, _userContext);
      
      // Despite its name this overload is a setter. The constructor uses it to record whether an
      // expiration cache is configured.
      _isCacheable = flag;
      
      _logger.debug("isCacheable END", _loggingContext, _userContext);
   }

   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#getCacheInterval()
    */
   @Override
   public int getCacheInterval()
   {
      _logger.debug("getCacheInterval START", _loggingContext, _userContext);
     
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("getCacheInterval END - retval: "+ _cacheInterval, _loggingContext, _userContext);
      
      return _cacheInterval;
   }

   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#setCacheInterval(int)
    */
   @Override
   public void setCacheInterval(int interval)
   {
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("setCacheInterval START - interval: "+ interval, _loggingContext, _userContext);
      
      _cacheInterval = interval;
      
      _logger.debug("setCacheInterval END", _loggingContext, _userContext);
   }
   
   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#getPreferences()
    */
   @Override
   public PortletPreferences getPreferences()
   {
      _logger.debug("getPreferences START", _loggingContext, _userContext);

      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("getPreferences END - retval: "+ _prefs, _loggingContext, _userContext);
      
      // Returns the preferences loaded by restore, or null if restore has not run.
      return _prefs;
   }

   /**
    * Gets the current page.
    * 
    * @return com.ralnoro.portal.data.model.PortalPage
    */
   PortalPage getPage()
   {
      _logger.debug("getPage START", _loggingContext, _userContext);

      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("getPage END - retval: "+ _page, _loggingContext, _userContext);

      return _page;
   }
   
   /**
    * Converts between the JSR168 definitions for portlet modes and those used by SAS Portal
    * (0 = view, 1 = edit, 2 = help).
    * 
    * @param mode - PortletMode
    * @return int
    */
   static int convertPortletMode(PortletMode mode)
   {
      // Any mode other than EDIT or HELP maps to 0. For example, EDIT gives 1 and HELP gives 2,
      // while VIEW or any custom mode gives 0, so a custom mode cannot survive a round trip
      // through these codes.
      int retval = 0;

      if (mode.equals(PortletMode.EDIT))
         retval = 1;
      else if (mode.equals(PortletMode.HELP))
         retval = 2;
      
      return retval;
   }
   
   /**
    * Converts between the SAS definition for portlet mode and the JSR168 definition.
    * 
    * @param mode - int
    * @return PortletMode
    */
   static PortletMode convertPortletMode(int mode)
   {
      // Any code other than 1 or 2 maps to VIEW. For example, 2 gives HELP, and both 0 and 7 give
      // VIEW.
      PortletMode retval = PortletMode.VIEW;
      
      if (mode == 1)
         retval = PortletMode.EDIT;
      else if (mode == 2)
         retval = PortletMode.HELP;
      
      return retval;
   }
   
   /**
    * Converts between the JSR168 definitions for window state and those used by SAS Portal
    * (0 = minimized, 1 = normal, 2 = maximized).
    * 
    * @param windowState - WindowState
    * @return int
    */
   static int convertWindowState(WindowState windowState)
   {
      // Any state other than MAXIMIZED or MINIMIZED maps to 1, the normal code. For example,
      // MAXIMIZED gives 2, MINIMIZED gives 0, and NORMAL or any custom state gives 1.
      int retval = 1;

      if (windowState.equals(WindowState.MAXIMIZED))
         retval = 2;
      else if (windowState.equals(WindowState.MINIMIZED))
         retval = 0;
      
      return retval;
   }
   
   /**
    * Converts between the SAS definition for window state and the JSR168 definition.
    * 
    * @param windowState - int
    * @return WindowState
    */
   static WindowState convertWindowState(int windowState)
   {
      // Any code other than 0 or 2 maps to NORMAL. For example, 0 gives MINIMIZED and 5 gives
      // NORMAL.
      WindowState retval = WindowState.NORMAL;
      
      if (windowState == 2)
         retval = WindowState.MAXIMIZED;
      else if (windowState == 0)
         retval = WindowState.MINIMIZED;

      return retval;
   }

   /**
    * Saves the state of the window into the database
    */
   void store(PortletPersistenceHelper persistenceHelper, PortletPreferencesManager prefsManager)
   {
      _logger.debug("store START", _loggingContext, _userContext);

      // The record is written first, and failures there are logged, not thrown, so preference
      // saving still runs after a failed record write.
      persist(persistenceHelper, _renderState, _userContext);
      
      try {
         // Preferences are saved under the record's id only when they report being ready. Any
         // exception from this block, including one raised when the prefs were never loaded, is
         // logged and not passed on.
         if (_prefs.isReadyForStorage())
         {
            _logger.debug("prefs are ready for storage in store", _loggingContext, _userContext);
            prefsManager.savePreferences(
                    _userContext, _sessionHandle, _renderState.getId(), _prefs);
         }
         else
         {
            _logger.debug("prefs are not ready for storage in store", _loggingContext, _userContext);
         }
      } catch (Exception e) {
         _logger.error(e.getMessage(), _loggingContext, e, _userContext);
      }

      // Releases the record after storing. getRenderState then returns null, and equality checks
      // and mode or state changes need restore or setRenderState to run again first.
      _renderState = null;
      
      _logger.debug("store END", _loggingContext, _userContext);
   }

   /**
    * Restores the state of the window from the database
    */
   void restore(PortletPersistenceHelper persistenceHelper, PortletPreferencesManager prefsManager) throws Exception
   {
      _logger.debug("restore START", _loggingContext, _userContext);

      // Loads the record by the id given to the constructor. An exception from the lookup is
      // passed on to the caller.
      _renderState = persistenceHelper.findRenderStateById(_userContext, _sessionHandle, new Long(_renderStateId));
      
      // Mode and window state are derived only after the record is loaded, because both read its
      // integer codes.
      restorePortletMode(_renderState, _userContext);
      restoreWindowState(_renderState, _userContext);
      
      // Preferences are loaded under the same id as the record. Along with store, this is the only
      // place the prefs field is written.
      _prefs = prefsManager.getPreferences(_userContext, _sessionHandle, _renderStateId);
      
      _logger.debug("restore END", _loggingContext, _userContext);
   }

   private void persist(WindowState state, PortletMode mode, UserContextInterface user)
   {
      if (_logger.isDebugEnabled(_loggingContext, user))
         _logger.debug("persist START - state: "+ state +
                 " mode: "+ mode, _loggingContext, user);
      
      try {
         // Updates the held record object in place, so store later writes these codes. If no
         // record is held, the resulting exception is logged and swallowed, and the caller's
         // setter still keeps its new field value.
         PortletRenderState renderState = getRenderState();
         
         renderState.setMode(convertPortletMode(mode));
         renderState.setWindowState(convertWindowState(state));
      } catch (Exception e) {
         _logger.error(e.getMessage(), _loggingContext, e, user);
      }
      
      _logger.debug("persist END", _loggingContext, user);
   }

   private void restoreWindowState(PortletRenderState prs, UserContextInterface user)
   {
      if (_logger.isDebugEnabled(_loggingContext, user))
         _logger.debug("restoreWindowState START - prs: "+ prs, _loggingContext, user);

      // The window state comes from the record's code. For example, a stored 0 becomes MINIMIZED.
      _windowState = PortletWindowImpl.convertWindowState(prs.getWindowState());
      
      _logger.debug("restoreWindowState END", _loggingContext, user);
   }

   private void restorePortletMode(PortletRenderState prs, UserContextInterface user)
   {
      if (_logger.isDebugEnabled(_loggingContext, user))
         _logger.debug("restorePortletMode START - prs: "+ prs, _loggingContext, user);

      // The mode comes from the record's code. For example, a stored 1 becomes EDIT.
      _portletMode = PortletWindowImpl.convertPortletMode(prs.getMode());
      
      _logger.debug("restorePortletMode END", _loggingContext, user);
   }

   private void persist(PortletPersistenceHelper persistenceHelper, PortletRenderState renderState, UserContextInterface user)
   {
      _logger.debug("persist START", _loggingContext, user);

      try
      {
         // Persistence failures are logged here and never reach store's caller.
         persistenceHelper.persistRenderState(_userContext, _sessionHandle, renderState);
      } catch (Exception e) {
         _logger.error(e.getMessage(), _loggingContext, e, user);
      }
      
      _logger.debug("persist END", _loggingContext, user);
   }
   
   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#getPriorPortletMode()
    */
   @Override
   public PortletMode getPriorPortletMode()
   {
      _logger.debug("getPriorPortletMode START", _loggingContext, _userContext);

      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("getPriorPortletMode END - retval: "+ _priorPortletMode, _loggingContext, _userContext);
      
      // Returns whatever setPriorPortletMode last stored, or null if it was never called; the
      // validated mode setter does not update it.
      return _priorPortletMode;
   }
   
   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#setPriorPortletMode(javax.portlet.PortletMode)
    */
   @Override
   public void setPriorPortletMode(PortletMode portletMode)
   {
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("setPriorPortletMode START - portletMode: "+ portletMode, _loggingContext, _userContext);

      _priorPortletMode = portletMode;
      
      _logger.debug("setPriorPortletMode END", _loggingContext, _userContext);
   }
   
   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#getPriorWindowState()
    */
   @Override
   public WindowState getPriorWindowState()
   {
      _logger.debug("getPriorWindowState START", _loggingContext, _userContext);

      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("getPriorWindowState END - retval: "+ _priorWindowState, _loggingContext, _userContext);
      
      // Returns whatever setPriorWindowState last stored, or null if it was never called.
      return _priorWindowState;
   }
   
   /**
    * @see com.ralnoro.portlet.container.components.invocation.PortletWindow#setPriorWindowState(javax.portlet.WindowState)
    */
   @Override
   public void setPriorWindowState(WindowState windowState)
   {
      if (_logger.isDebugEnabled(_loggingContext, _userContext))
         _logger.debug("setPriorWindowState START - windowState: "+ windowState, _loggingContext, _userContext);

      _priorWindowState = windowState;
      
      _logger.debug("setPriorWindowState END", _loggingContext, _userContext);
   }
}
