/*
 * Holds one portlet's registration data, built once in the constructor from a parsed descriptor
 * (PortletType), a portlet model and the web app's ServletContext. The constructor derives the
 * context path and the proxy servlet path, then fills lists of supported locales, MIME types and
 * portlet modes, a fixed set of window states, and a map of init parameters. The query methods
 * only read this state. The one value that can change after construction is the message-listener
 * flag.
 */
package com.ralnoro.portlet.container.components.registration.impl;

import com.ralnoro.portal.data.model.Portlet;
import com.ralnoro.portlet.container.components.registration.Registration;
import com.ralnoro.portlet.container.oxm.InitParamType;
import com.ralnoro.portlet.container.oxm.MimeTypeType;
import com.ralnoro.portlet.container.oxm.PortletModeType;
import com.ralnoro.portlet.container.oxm.PortletType;
import com.ralnoro.portlet.container.oxm.SupportedLocaleType;
import com.ralnoro.portlet.container.oxm.SupportsType;
import com.ralnoro.portlet.container.runtime.extensions.RenderStateMachine;
import com.ralnoro.webapp.components.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.portlet.PortalContext;
import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;

class RegistrationImpl implements Registration {

	/**
	 * Class name passed as the logging context on every logger call, so debug output can be turned
	 * on for this class alone.
	 */
	private static final String _loggingContext = RegistrationImpl.class
			.getName();
	private static final long serialVersionUID = -3836636827537059391L;

	private String _guid;
	private Portlet _portletModel;
	private String _contextName;
	private PortalContext _portalContext;
	/**
	 * Servlet path of the form "/<portlet name>_Wrapper", resolved against _context each time
	 * getProxyDispatcher is called.
	 */
	private String _proxyName;
	private ServletContext _context;
	private PortletType _portletType;
	/**
	 * Milliseconds since the epoch, taken once when this object is built.
	 */
	private long _createTimestamp;
	private Logger _logger;

	/**
	 * Filled only by setSupportedLocales; descriptor values that parseLocale cannot turn into a
	 * Locale are left out.
	 */
	private List<Locale> _supportedLocales = new ArrayList<Locale>();
	private List<String> _supportedMimeTypes = new ArrayList<String>();
	/**
	 * Holds only modes that the render state machine accepted during construction; a mode listed
	 * in several supports entries is added more than once.
	 */
	private List<PortletMode> _supportedPortletModes = new ArrayList<PortletMode>();
	/**
	 * Always holds MAXIMIZED, MINIMIZED and NORMAL, whatever the descriptor says.
	 */
	private List<WindowState> _supportedWindowStates = new ArrayList<WindowState>();
	/**
	 * Init parameter name to value; if a name is repeated, the later entry wins.
	 */
	private Map<String, String> _initParams = new HashMap<String, String>();
	/**
	 * Stays false until hasMessageListener(true) is called.
	 */
	private boolean _hasMessageListener = false;
	private String _contextPath;

	/**
	 * Assignment order matters: _portletType must be set before the set* helpers run because they
	 * read it through getPortletType, and _portletModel must be set before _proxyName is built.
	 * For example, webAppContextName "shop" and a portlet named "Cart" give _contextPath "/shop"
	 * and _proxyName "/Cart_Wrapper".
	 */
	public RegistrationImpl(final String guid, final ServletContext context,
			final String webAppContextName, final PortletType portletType,
			final RenderStateMachine renderStateMachine,
			final Portlet portletModel, final PortalContext portalContext,
			final Logger logger) throws IOException {

		_logger = logger;
		_guid = guid;
		_context = context;
		_contextName = webAppContextName;
		_contextPath = "/" + webAppContextName;
		_portletType = portletType;
		_portletModel = portletModel;
		_createTimestamp = System.currentTimeMillis();
		_proxyName = "/" + _portletModel.getName() + "_Wrapper";

		setSupportedLocales();
		setSupportedMimeTypes();
		setSupportedPortletModes(renderStateMachine);
		setSupportedWindowStates(renderStateMachine);
		_portalContext = portalContext;
		populateInitParams();
	}

	/**
	 * Relies on PortletMode equality, so a newly built PortletMode with the same name as a stored
	 * one still matches.
	 */
	@Override
	public boolean isModeSupported(final PortletMode mode) {

		if (_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("isModeSupported START - mode: " + mode,
					_loggingContext);

		boolean retval = _supportedPortletModes.contains(mode);

		if (_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("isModeSupported END - retval: " + retval,
					_loggingContext);

		return retval;
	}

	@Override
	public ServletContext getServletContext() {

		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getServletContext START",
					_loggingContext);
			_logger.debug_UseGeneric(
					"getServletContext END - retval: " + _context,
					_loggingContext);
		}

		return _context;
	}

	@Override
	public String getContextPath() {

		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getContextPath START",
					_loggingContext);
			_logger.debug_UseGeneric(
					"getContextPath END - retval: " + _contextPath,
					_loggingContext);
		}

		return _contextPath;
	}

	@Override
	public String getContextName() {

		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getContextName START",
					_loggingContext);
			_logger.debug_UseGeneric(
					"getContextName END - retval: " + _contextName,
					_loggingContext);
		}

		return _contextName;

	}

	@Override
	public String getGuid() {
		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getGuid START",
					_loggingContext);
			_logger.debug_UseGeneric("getGuid END - retval: " + _guid,
					_loggingContext);
		}

		return _guid;
	}

	@Override
	public PortletType getPortletType() {
		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getPortletDescriptor START",
					_loggingContext);
			_logger.debug_UseGeneric(
					"getPortletDescriptor END - retval: " + _portletType,
					_loggingContext);
		}

		return _portletType;
	}

	public long getRegistrationTime() {
		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getRegistrationTime START",
					_loggingContext);
			_logger.debug_UseGeneric("getRegistrationTime END - retval: "
					+ _createTimestamp, _loggingContext);
		}

		return _createTimestamp;
	}

	/**
	 * A new dispatcher is looked up on every call rather than cached.
	 */
	@Override
	public RequestDispatcher getProxyDispatcher() {

		_logger.debug_UseGeneric("getRegistrationTime START", _loggingContext);

		// _proxyName always starts with "/", as getRequestDispatcher requires; the servlet API
		// returns null when the context cannot supply a dispatcher for that path.
		RequestDispatcher retval = _context.getRequestDispatcher(_proxyName);

		if (_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("getRegistrationTime END - retval: "
					+ retval, _loggingContext);

		return retval;
	}

	@Override
	public Portlet getPortletModel() {

		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getPortletModel START",
					_loggingContext);
			_logger.debug_UseGeneric(
					"getPortletModel END - retval: " + _portletModel,
					_loggingContext);
		}

		return _portletModel;
	}

	@Override
	public PortalContext getPortalContext() {

		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("getPortalContext START",
					_loggingContext);
			_logger.debug_UseGeneric(
					"getPortalContext END - retval: " + _portalContext,
					_loggingContext);
		}

		return _portalContext;
	}

	@Override
	public boolean isMimeTypeSupported(final String mimeType) {

		if (_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("isMimeTypeSupported START - mimeType: "
					+ mimeType, _loggingContext);

		// indexOf compares with equals, so the match is exact and case-sensitive: "text/html"
		// matches a stored "text/html" but "TEXT/HTML" does not.
		boolean retval = _supportedMimeTypes.indexOf(mimeType) > -1;

		if (_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric(
					"isMimeTypeSupported END - retval: " + retval,
					_loggingContext);

		return retval;
	}

	public List<String> getSupportedMimeTypes() {

		_logger.debug_UseGeneric("getSupportedMimeTypes START",
				_loggingContext);

		// Read-only view backed by the internal list, not a copy; callers cannot add or remove
		// types through it.
		List<String> retval = Collections.unmodifiableList(_supportedMimeTypes);

		if (_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("getSupportedMimeTypes END - retval: "
					+ retval, _loggingContext);

		return retval;
	}

	/**
	 * Setter overload of the flag returned by the no-argument hasMessageListener.
	 */
	public void hasMessageListener(final boolean flag) {

		if (_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("hasMessageListener START - flag: " + flag,
					_loggingContext);

		_hasMessageListener = flag;

		_logger.debug_UseGeneric("hasMessageListener END", _loggingContext);
	}

	public boolean hasMessageListener() {

		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("hasMessageListener START",
					_loggingContext);
			_logger.debug_UseGeneric(
					"hasMessageListener END - retval: " + _hasMessageListener,
					_loggingContext);
		}

		return _hasMessageListener;
	}

	private void setSupportedLocales() {

		_logger
				.debug_UseGeneric("setSupportedLocales START", _loggingContext);

		// Goes through getPortletType, so this only works after the constructor has assigned
		// _portletType.
		PortletType portletType = getPortletType();
		List<SupportedLocaleType> supportedLocaleTypes = portletType
				.getSupportedLocale();

		if (supportedLocaleTypes.size() > 0) {
			for (SupportedLocaleType supportedLocaleType : supportedLocaleTypes) {

				String rawLocale = supportedLocaleType.getValue();
				Locale locale = parseLocale(rawLocale);
				// An unparseable locale, such as an empty string, is skipped instead of being
				// stored as null.
				if (locale == null)
					continue;
				_supportedLocales.add(locale);
			}
		}
		_logger.debug_UseGeneric("setSupportedLocales END", _loggingContext);
	}

	private void setSupportedMimeTypes() {
		_logger.debug_UseGeneric("setSupportedMimeTypes START",
				_loggingContext);

		PortletType portletType = getPortletType();
		List<SupportsType> supportsTypes = portletType.getSupports();
		if (supportsTypes.size() > 0) {
			for (SupportsType supportsType : supportsTypes) {
				// A supports entry may list portlet modes without a mime-type element; such
				// entries add no MIME type here.
				MimeTypeType mimeType = supportsType.getMimeType();

				if (mimeType != null)
					_supportedMimeTypes.add(mimeType.getValue());

			}

		}

		_logger.debug_UseGeneric("setSupportedMimeTypes END", _loggingContext);
	}

	private void setSupportedWindowStates(
			final RenderStateMachine renderStateMachine) {

		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("setSupportedWindowStates START - renderStateMachine: "
					+ renderStateMachine, _loggingContext);
		}

		// The three standard states are added unconditionally; renderStateMachine is only logged.
		_supportedWindowStates.add(WindowState.MAXIMIZED);
		_supportedWindowStates.add(WindowState.MINIMIZED);
		_supportedWindowStates.add(WindowState.NORMAL);

		_logger.debug_UseGeneric("setSupportedWindowStates END",
				_loggingContext);

	}

	private void setSupportedPortletModes(
			final RenderStateMachine renderStateMachine) {

		if (_logger.isDebugEnabled_UseGeneric(_loggingContext)) {
			_logger.debug_UseGeneric("setSupportedPortletModes START - renderStateMachine: "
					+ renderStateMachine, _loggingContext);
		}

		PortletType portletType = getPortletType();
		List<SupportsType> supportTypes = portletType.getSupports();
		if (supportTypes.size() > 0) {
			for (SupportsType supportsType : supportTypes) {

				List<PortletModeType> portletModeTypes = supportsType
						.getPortletMode();
				if (portletModeTypes.size() > 0) {
					for (PortletModeType portletModeType : portletModeTypes) {
						// Builds a PortletMode from the raw descriptor text for every mode in
						// every supports entry.
						PortletMode pm = new PortletMode(portletModeType
								.getValue());

						// The render state machine acts as a filter, so a mode the descriptor
						// declares but the container cannot render is not registered and
						// isModeSupported returns false for it.
						if (renderStateMachine.isPortletModeSupported(pm))
							_supportedPortletModes.add(pm);
					}
				}
			}
		}

		_logger.debug_UseGeneric("setSupportedPortletModes END",
				_loggingContext);
	}

	/**
	 * Splits the text on underscores into language, country and variant, and returns null when
	 * there are no tokens.
	 */
	private Locale parseLocale(final String textLocale) {

		if (_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("parseLocale START - textLocale: "
					+ textLocale, _loggingContext);

		Locale retval = null;
		// Empty tokens are skipped, so "en__X" yields just the two tokens "en" and "X".
		StringTokenizer strtok = new StringTokenizer(textLocale, "_");
		// Room for the three Locale parts; the descriptor text is expected to have at most three
		// segments.
		String[] localeParse = new String[3];
		int count = 0;
		while (strtok.hasMoreTokens()) {
			localeParse[count] = strtok.nextToken();
			count++;
		}

		// Pre-decrement turns the token count into the index of the last part. For "en_US" the
		// count is 2, so case 1 builds Locale("en", "US"). For "fr", case 0 builds Locale("fr").
		// For "", the count of 0 becomes -1, no case matches and null is returned.
		switch (--count) {
		case 0:
			retval = new Locale(localeParse[0]);
			break;
		case 1:
			retval = new Locale(localeParse[0], localeParse[1]);
			break;
		case 2:
			retval = new Locale(localeParse[0], localeParse[1], localeParse[2]);
			break;
		}

		if (_logger.isDebugEnabled_UseGeneric(_loggingContext))
			_logger.debug_UseGeneric("parseLocale END - retval: " + retval,
					_loggingContext);

		return retval;
	}

	/**
	 * Reads _portletType directly, so it must run after that field is set.
	 */
	private void populateInitParams() {
		_logger.debug_UseGeneric("populateInitParams START", _loggingContext);
		List<InitParamType> initParamTypes = _portletType.getInitParam();

		if (initParamTypes.size() > 0) {
			for (InitParamType initParamType : initParamTypes) {
				String name = null;
				String value = null;

				// Entries with no name element are ignored entirely.
				if (initParamType.getName() != null) {
					name = initParamType.getName().getValue();

					// A named parameter with no value element is stored as an empty string, so
					// lookups find the name rather than a missing key.
					if (initParamType.getValue() != null) {
						value = initParamType.getValue().getValue();
					} else {
						value = "";
					}
					// put replaces any earlier value, so with duplicate names only the last entry
					// in descriptor order survives.
					_initParams.put(name, value);
				}
			}
		}
		_logger.debug_UseGeneric("populateInitParams END", _loggingContext);
	}
}
