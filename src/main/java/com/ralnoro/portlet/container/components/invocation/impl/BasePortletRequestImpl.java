/*
 * Adapts the servlet request that reached the container into a portlet request for one portlet
 * window by wrapping it in an HttpServletRequestWrapper. Header, locale, security and attribute
 * calls go to whichever request is currently wrapped. Portlet mode, window state, preferences,
 * portal context and stored render parameters come from the PortletWindow. Parameter lookups
 * combine the originating request, whose names are namespaced by the window's render-state id,
 * with the window's render parameters, and read only from the window once _processedAction is
 * true. prepareInvocation swaps the wrapped request and stores the PortletContext that
 * getPortletSession later hands to the session factory; concrete subclasses supply release.
 */
package com.ralnoro.portlet.container.components.invocation.impl;

import com.ralnoro.portal.data.model.PortletConfiguration;
import com.ralnoro.portal.persistence.SessionHandle;
import com.ralnoro.portlet.container.common.NamespaceUtil;
import com.ralnoro.portlet.container.common.RequestDispatcherParamsImpl;
import com.ralnoro.portlet.container.components.invocation.ExtendedPortletRequest;
import com.ralnoro.portlet.container.components.invocation.PooledInteraction;
import com.ralnoro.portlet.container.components.invocation.PortletInteractionFactory;
import com.ralnoro.portlet.container.components.invocation.PortletWindow;
import com.ralnoro.portlet.container.components.util.PscRetrieveBeanUtil;
import com.ralnoro.portlet.container.runtime.extensions.InternalRequest;
import com.ralnoro.portlet.container.runtime.extensions.SessionFactory;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.webapp.components.Logger;

import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.portlet.PortalContext;
import javax.portlet.PortletContext;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.portlet.WindowState;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * BasePortletRequestImpl - Base request implementation - decorator
 */
public abstract class BasePortletRequestImpl extends HttpServletRequestWrapper
	implements PortletRequest, PooledInteraction, ExtendedPortletRequest, InternalRequest {

	/**
	 * Class name used as the logging context on every logger call, so debug output can be switched
	 * on for this class alone.
	 */
	private static final String				_loggingContext			= BasePortletRequestImpl.class.getName();

	protected Logger						_logger;
	/**
	 * Servlet context of the session that existed at construction; getAttribute passes it to
	 * PscRetrieveBeanUtil for the "sas.psc.rsm" lookup.
	 */
	protected ServletContext				_containerContext;
	/**
	 * Built once in the constructor from the window's registration and returned by getContextPath
	 * in place of the wrapped request's own context path.
	 */
	protected String						_portletContextPath;
	/**
	 * Source of the render-state id used for namespacing, and of mode, state, preferences and
	 * stored render parameters.
	 */
	protected PortletWindow					_window;
	protected PortletInteractionFactory		_factory;
	protected String						_urlPrefix;
	protected String						_portalMimeType;
	protected String						_clientId;
	/**
	 * The request given to the constructor; prepareInvocation never changes it, so parameter
	 * lookups keep reading the original request parameters after the wrapped request has been
	 * replaced.
	 */
	protected HttpServletRequest			_originatingRequest;
	/**
	 * Cached after the first successful factory call, so later calls to getPortletSession return
	 * the same object whatever create flag they pass.
	 */
	protected PortletSession				_portletSession;
	protected PortletConfiguration			_portletConfiguration;
	protected PortletContext				_portletContext;
	protected UserContextInterface			_userContext;
	protected SessionHandle					_sessionHandle;
	/**
	 * When true, every parameter method reads only from the window's stored render parameters and
	 * ignores the originating request.
	 */
	protected boolean						_processedAction;
	/**
	 * Null until setContentType is called; while null, getContentType defers to the wrapped
	 * request.
	 */
	private String							_portletMimeType;

	/**
	 * Creates the request wrapper around the HttpServletRequest that triggered this invocation.
	 * 
	 * @param logger
	 *            The logger to use in this class.
	 * @param sessionHandle
	 *            The session handle in use by the SM and this request.
	 * @param request
	 *            The HttpServletRequest that triggered this invocation.
	 * @param clientId
	 *            The client id being used.
	 */
	public BasePortletRequestImpl(final PortletInteractionFactory factory,
									final Logger logger,
									final UserContextInterface userContext,
									final SessionHandle sessionHandle,
									final HttpServletRequest request,
									final PortletWindow window,
									final String urlPrefix,
									final String portalMimeType,
									final String clientId,
									final boolean processedAction)
	{
		// The wrapper must be built first; getHttpServletRequest later casts whatever request the
		// wrapper holds.
		super(request);
		// Assigned before the first debug call because getUserContext() is passed to the logger;
		// the debug check uses the logger parameter because _logger is not set yet.
		_userContext = userContext;
		_sessionHandle = sessionHandle;
		if(logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			logger.debug("Ctor START" +
							" - request: " + request +
							" window: " + window +
							" urlPrefix: " + urlPrefix +
							" portalMimeType: " + portalMimeType +
							" clientId: " + clientId +
							" processedAction: " + processedAction, _loggingContext, getUserContext());
		}
		_logger = logger;
		_window = window;
		_factory = factory;
		// Calling getSession() with no argument creates an HTTP session if none exists, so
		// constructing this request always leaves the client with a session.
		_containerContext = request.getSession().getServletContext();
		_urlPrefix = urlPrefix;
		// Prefixes the registration's context name with a slash, so a context name of "news"
		// yields "/news".
		_portletContextPath = "/" + window.getRegistration().getContextName();
		_originatingRequest = request;
		_portalMimeType = portalMimeType;
		_clientId = clientId;
		_processedAction = processedAction;
		_logger.debug("Ctor END", _loggingContext, getUserContext());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString()
	{
		// Builds its text from the path and window only and makes no logger calls, unlike the
		// other methods.
		StringBuffer sb = new StringBuffer();
		sb.append("PortletRequest: Path(")
			.append(_portletContextPath)
			.append(") Window(")
			.append(_window)
			.append(")");
		return sb.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	public HttpServletRequest getOriginatingRequest()
	{
		_logger.debug("getOriginatingRequest START", _loggingContext, getUserContext());
		// Always the constructor's request, even after prepareInvocation has swapped in another
		// request for getServletRequest and the delegating methods.
		HttpServletRequest retval = _originatingRequest;
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getOriginatingRequest END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public void prepareInvocation(HttpServletRequest request, PortletContext ctx)
	{
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("prepareInvocation START" +
							" - request: " + request +
							" ctx: " + ctx, _loggingContext, getUserContext());
		}
		// Replaces the wrapped request, so header, attribute, session and security calls from then
		// on go to the new request, while _originatingRequest stays as it was.
		setRequest(request);
		_portletContext = ctx;
		_logger.debug("prepareInvocation END", _loggingContext, getUserContext());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getAttribute(String name)
	{
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getAttribute START" + " - name: " + name, _loggingContext, getUserContext());
		}
		Object retval = null;

		// These reserved names are answered from the window, the URL prefix, the client id or the
		// user context and never reach the wrapped request. A value stored under one of them with
		// setAttribute cannot be read back here, and getAttributeNames does not list them.
		if(name.equals("sas.psc.windowid"))
		{
			// The numeric render-state id is turned into a string by concatenation, so an id of 42
			// gives "42"; getWindowId builds the same value.
			retval = "" + _window.getRenderState().getId();
		}
		else if(name.equals("sas.p.urlprefix"))
		{
			retval = _urlPrefix;
		}
		else if(name.equals("sas.psc.ws"))
		{
			retval = _window.getWindowState().toString();
		}
		else if(name.equals("sas.psc.pm"))
		{
			retval = _window.getPortletMode().toString();
		}
		else if(name.equals("sas.p.pageId"))
		{
			retval = "" + _window.getPageId();
		}
		else if(name.equals("sas.psc.rsm"))
		{
			// Looked up on every call through the container's servlet context rather than cached
			// on this request.
			retval = PscRetrieveBeanUtil.getRenderStateMachine(_containerContext);
		}
		else if(name.equals("sas.portlet.container.client.id"))
		{
			retval = _clientId;
		}
		else if(name.equals("sasUserContext_s"))
		{
			retval = _userContext;
		}
		else
		{
			// Any other name goes to the currently wrapped request, which is also where
			// javax.portlet.include.parameter_map is read for getParameterValues.
			retval = super.getAttribute(name);
		}

		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getAttribute END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getContentType()
	{
		String retval = null;
		// With no portlet MIME type set the wrapped request decides; once one is set it is the
		// answer.
		if(_portletMimeType == null)
		{
			retval = super.getContentType();
		}
		else
		{
			retval = _portletMimeType;
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setContentType(String portletMimeType)
	{
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("setContentType START" + " - portletMimeType: " + portletMimeType, _loggingContext, getUserContext());
		}
		// Passing null makes getContentType fall back to the wrapped request again.
		_portletMimeType = portletMimeType;
		_logger.debug("setContentType END", _loggingContext, getUserContext());
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getInstanceId()
	{
		_logger.debug("getInstanceId START", _loggingContext, getUserContext());
		// The instance id is read through the window's render state on each call, so it changes if
		// the window's render state changes.
		String retval = "" + _window.getRenderState().getPortletInstance().getId();
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getInstanceId END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getWindowId()
	{
		_logger.debug("getWindowId START", _loggingContext, getUserContext());
		String retval = "" + _window.getRenderState().getId();
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getWindowId END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPageId()
	{
		_logger.debug("getPageId START", _loggingContext, getUserContext());
		String retval = "" + _window.getPageId();
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getPageId END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PortletConfiguration getPortletConfiguration()
	{
		_logger.debug("getPortletConfiguration START", _loggingContext, getUserContext());
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getPortletConfiguration END" + " - retval: " + _portletConfiguration, _loggingContext, getUserContext());
		}
		// Stays null until setPortletConfiguration has been called on this request.
		return _portletConfiguration;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setPortletConfiguration(PortletConfiguration configuration)
	{
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("setPortletConfiguration START" + " - configuration: " + configuration, _loggingContext, getUserContext());
		}
		_portletConfiguration = configuration;
		_logger.debug("setPortletConfiguration END", _loggingContext, getUserContext());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPortletGuid()
	{
		_logger.debug("getPortletGuid START", _loggingContext, getUserContext());
		String retval = _window.getRegistration().getGuid();
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getPortletGuid END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public Enumeration<String> getAttributeNames()
	{
		_logger.debug("getAttributeNames START", _loggingContext, getUserContext());
		// Lists only the wrapped request's attributes, not the reserved names that getAttribute
		// computes.
		Enumeration<String> retval = getHttpServletRequest().getAttributeNames();
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getAttributeNames END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getAuthType()
	{
		_logger.debug("getAuthType START", _loggingContext, getUserContext());
		String retval = getHttpServletRequest().getAuthType();
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getAuthType END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getContextPath()
	{
		_logger.debug("getContextPath START", _loggingContext, getUserContext());
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getContextPath END" + " - retval: " + _portletContextPath, _loggingContext, getUserContext());
		}
		// Returns the portlet's path built in the constructor, not the context path of the wrapped
		// request.
		return _portletContextPath;
	}

	/**
	 * {@inheritDoc}
	 */
	public Locale getLocale()
	{
		_logger.debug("getLocale START", _loggingContext, getUserContext());
		Locale retval = getHttpServletRequest().getLocale();
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getLocale END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public Enumeration<Locale> getLocales()
	{
		_logger.debug("getLocales START", _loggingContext, getUserContext());
		Enumeration<Locale> retval = getHttpServletRequest().getLocales();
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getLocales END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getParameter(String name)
	{
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getParameter START" + " - name: " + name, _loggingContext, getUserContext());
		}
		// The public parameter getters all pass true, so portlet code sees names with this
		// window's namespace removed; subclasses can call the two-argument forms with false to
		// match raw names.
		String retval = getParameter(name, true);
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getParameter END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public Map<String, String[]> getParameterMap()
	{
		_logger.debug("getParameterMap START", _loggingContext, getUserContext());
		Map<String, String[]> retval = getParameterMap(true);
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getParameterMap END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public Enumeration<String> getParameterNames()
	{
		_logger.debug("getParameterNames START", _loggingContext, getUserContext());
		Enumeration<String> retval = getParameterNames(true);
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getParameterNames END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public String[] getParameterValues(String name)
	{
		_logger.debug("getParameterValues START", _loggingContext, getUserContext());
		String[] retval = getParameterValues(name, true);
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getParameterValues END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public PortalContext getPortalContext()
	{
		_logger.debug("getPortalContext START", _loggingContext, getUserContext());
		PortalContext retval = _window.getRegistration().getPortalContext();
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getPortalContext END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public PortletMode getPortletMode()
	{
		_logger.debug("getPortletMode START", _loggingContext, getUserContext());
		PortletMode retval = _window.getPortletMode();
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getPortletMode END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public PortletSession getPortletSession()
	{
		_logger.debug("getPortletSession START", _loggingContext, getUserContext());
		// The no-argument form always asks for creation, matching getSession() on the servlet
		// side.
		PortletSession retval = getPortletSession(true);
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getPortletSession END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PortletSession getPortletSession(boolean create)
	{
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getPortletSession START" + " - create: " + create, _loggingContext, getUserContext());
		}
		// A null session is only possible when create is false and the wrapped request has none;
		// the cached _portletSession is then returned unchanged.
		HttpSession session = getHttpServletRequest().getSession(create);
		if(session != null)
		{
			ServletContext ctx = session.getServletContext();
			try
			{
				// The factory is found as an attribute of the session's servlet context; if that
				// attribute is absent no portlet session is created and the cached value, possibly
				// null, is returned.
				SessionFactory sessionFactory = (SessionFactory) ctx.getAttribute("javax.portlet.session.factory");
				// Creation happens at most once per request object; the window's render-state id
				// and the context stored by prepareInvocation are passed, so calling this before
				// prepareInvocation hands the factory a null context.
				if(_portletSession == null && sessionFactory != null)
				{
					_logger.debug("Creating portlet session in getPortletSession", _loggingContext, getUserContext());
					_portletSession = sessionFactory.getSession(_clientId, _window.getRenderState().getId(), _portletContext, session, create);
				}
			}
			catch(ClassCastException e)
			{
				_logger
					.error(
							"Unable to cast SessionFactory - check for duplicate sas.portlet.container.runtime.extensions.jar",
							_loggingContext, e, getUserContext());
			}
		}
		else
		{
			_logger.debug("http session == null in getPortletSession", _loggingContext, getUserContext());
		}
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getPortletSession END" + " - retval: " + _portletSession, _loggingContext, getUserContext());
		}
		// When the factory attribute has another type, the ClassCastException is logged and the
		// cached value is still returned.
		return _portletSession;
	}

	/**
	 * {@inheritDoc}
	 */
	public PortletPreferences getPreferences()
	{
		_logger.debug("getPreferences START", _loggingContext, getUserContext());
		PortletPreferences retval = _window.getPreferences();
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getPreferences END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public Enumeration<String> getProperties(String name)
	{
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getProperties START" + " - name: " + name, _loggingContext, getUserContext());
		}
		Vector<String> values = new Vector<String>();
		// Header values are copied into a Vector so the returned Enumeration is never null, even
		// when the wrapped request returns null or has no such header.
		Enumeration<String> enu = getHttpServletRequest().getHeaders(name);
		if(enu != null)
		{
			while(enu.hasMoreElements())
			{
				values.add(enu.nextElement());
			}
		}
		// The enumeration walks the copy, so it is unaffected by later changes to the wrapped
		// request's headers.
		Enumeration<String> retval = values.elements();
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getProperties END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getProperty(String name)
	{
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getProperty START" + " - name: " + name, _loggingContext, getUserContext());
		}
		String retval = getHttpServletRequest().getHeader(name);
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getProperty END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public Enumeration<String> getPropertyNames()
	{
		_logger.debug("getPropertyNames START", _loggingContext, getUserContext());
		Vector<String> names = new Vector<String>();
		// Same copying as getProperties: an absent header list yields an empty enumeration rather
		// than null.
		Enumeration<String> enu = getHttpServletRequest().getHeaderNames();
		if(enu != null)
		{
			while(enu.hasMoreElements())
			{
				names.add(enu.nextElement());
			}
		}
		Enumeration<String> retval = names.elements();
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getPropertyNames END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getRemoteUser()
	{
		_logger.debug("getRemoteUser START", _loggingContext, getUserContext());
		String retval = null;
		try
		{
			// The user context's resolved id takes priority over the container's remote user.
			retval = _userContext.getResolvedUserId();
		}
		catch(Exception e)
		{
			_logger.warn("Exception in getRemoteUser", null, e, _userContext);
			// Any exception from the user context, including a null _userContext, is logged as a
			// warning and the wrapped request's remote user is used instead.
			retval = getHttpServletRequest().getRemoteUser();
		}
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getRemoteUser END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getRequestedSessionId()
	{
		_logger.debug("getRequestedSessionId START", _loggingContext, getUserContext());
		String retval = getHttpServletRequest().getRequestedSessionId();
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getRequestedSessionId END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getResponseContentType()
	{
		_logger.debug("getResponseContentType START", _loggingContext, getUserContext());
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getResponseContentType END" + " - retval: " + _portalMimeType, _loggingContext, getUserContext());
		}
		return _portalMimeType;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Enumeration<String> getResponseContentTypes()
	{
		_logger.debug("getResponseContentTypes START", _loggingContext, getUserContext());
		Vector<String> types = new Vector<String>();
		// Always a single element, the portal MIME type given at construction; if that was null
		// the enumeration holds one null element.
		types.add(_portalMimeType);
		Enumeration<String> retval = types.elements();
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getResponseContentTypes END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getScheme()
	{
		_logger.debug("getScheme START", _loggingContext, getUserContext());
		String retval = getHttpServletRequest().getScheme();
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getScheme END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getServerName()
	{
		_logger.debug("getServerName START", _loggingContext, getUserContext());
		String retval = getHttpServletRequest().getServerName();
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getServerName END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getServerPort()
	{
		_logger.debug("getServerPort START", _loggingContext, getUserContext());
		int retval = getHttpServletRequest().getServerPort();
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getServerPort END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public Principal getUserPrincipal()
	{
		_logger.debug("getUserPrincipal START", _loggingContext, getUserContext());
		Principal retval = getHttpServletRequest().getUserPrincipal();
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getUserPrincipal END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public WindowState getWindowState()
	{
		_logger.debug("getWindowState START", _loggingContext, getUserContext());
		WindowState retval = _window.getWindowState();
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getWindowState END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isPortletModeAllowed(PortletMode mode)
	{
		_logger.debug("isPortletModeAllowed START", _loggingContext, getUserContext());
		boolean retval = _window.isPortletModeValid(mode);
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("isPortletModeAllowed END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isRequestedSessionIdValid()
	{
		_logger.debug("isRequestedSessionIdValid START", _loggingContext, getUserContext());
		boolean retval = getHttpServletRequest().isRequestedSessionIdValid();
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("isRequestedSessionIdValid END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isSecure()
	{
		_logger.debug("isSecure START", _loggingContext, getUserContext());
		boolean retval = getHttpServletRequest().isSecure();
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("isSecure END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isUserInRole(String name)
	{
		_logger.debug("isUserInRole START", _loggingContext, getUserContext());
		boolean retval = getHttpServletRequest().isUserInRole(name);
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("isUserInRole END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isWindowStateAllowed(WindowState state)
	{
		_logger.debug("isWindowStateAllowed START", _loggingContext, getUserContext());
		boolean retval = _window.isWindowStateValid(state);
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("isWindowStateAllowed END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeAttribute(String name)
	{
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("removeAttribute START" + "- name: " + name, _loggingContext, getUserContext());
		}
		// Attribute removal and storage go straight to the wrapped request, so after
		// prepareInvocation they affect the new request, not the originating one.
		getHttpServletRequest().removeAttribute(name);
		_logger.debug("removeAttribute END", _loggingContext, getUserContext());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAttribute(String name, Object value)
	{
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("setAttribute START" + "- name: " + name + " value: " + value, _loggingContext, getUserContext());
		}
		getHttpServletRequest().setAttribute(name, value);
		_logger.debug("setAttribute END", _loggingContext, getUserContext());
	}

	/**
	 * Abstract so each concrete request supplies its own release behaviour for the
	 * PooledInteraction contract.
	 */
	@Override
	public abstract void release();

	/**
	 * {@inheritDoc}
	 */
	public HttpServletRequest getServletRequest()
	{
		_logger.debug("getServletRequest START", _loggingContext, getUserContext());
		// The currently wrapped request, which differs from getOriginatingRequest once
		// prepareInvocation has passed a different request.
		HttpServletRequest retval = getHttpServletRequest();
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getServletRequest END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * {@inheritDoc}
	 */
	public final UserContextInterface getUserContext()
	{
		return _userContext;
	}

	/**
	 * {@inheritDoc}
	 */
	public final SessionHandle getSessionHandle()
	{
		return _sessionHandle;
	}

	/**
	 * Gets a non-prefixed parameter value
	 * 
	 * @param name
	 *            Parameter Name
	 * @param useNamespacing
	 *            Whether to use normal namespacing or not
	 * 
	 * @return Parameter value
	 */
	protected final String getParameter(String name, boolean useNamespacing)
	{
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getParameter START" + " - name: " + name + " useNamespacing: " + useNamespacing, _loggingContext, getUserContext());
		}
		String retval = null;
		// In this branch the lookup uses the plain name; namespacing and the originating request
		// are not consulted at all.
		if(_processedAction)
		{
			_logger.debug("processedAction == true in getParameter", _loggingContext, getUserContext());
			// We're in the render phase of a _POST, only look in the portlet's
			// window container
			retval = _window.getRenderParameterValue(name);
		}
		else
		{
			// Not dealing with a _POST
			// A name scoped to another window is refused, as in getParameterValues.
			if(NamespaceUtil.isPortletScope(name) && !NamespaceUtil.verify(_window.getRenderState().getId(), name, '.'))
			{
				return null;
			}
			String realName = null;
			if(useNamespacing)
			{
				// Use regular namespacing
				realName = NamespaceUtil.encode(_window.getRenderState().getId(), name, '.', true);
				if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
				{
					_logger.debug("realName: " + realName, _loggingContext, getUserContext());
				}
			}
			else
			{
				// Don't want to use namespacing
				realName = name;
			}
			// Use real _POST parameters first
			retval = _originatingRequest.getParameter(realName);
			// A value found under the namespaced name is written into the window's render
			// parameters under the plain name, so a later render with _processedAction true can
			// still read it. Values found by the two fallback lookups are not saved. With
			// useNamespacing false the first and last lookups use the same name.
			if(retval == null)
			{
				// Try the portlet window first
				_logger.debug("parameter not in originating request in getParameter", _loggingContext, getUserContext());
				retval = _window.getRenderParameterValue(name);
				if(retval == null)
				{
					// Then try the originating request as a last resort
					_logger.debug("parameter not in window in getParameter", _loggingContext, getUserContext());
					retval = _originatingRequest.getParameter(name);
				}
			}
			else
			{
				// Found it in the originating request so might as well save it
				_window.setRenderParameter(name, retval);
			}
		}
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getParameter END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * Gets the parameter map
	 * 
	 * @param useNamespacing
	 *            Whether to use standard namespacing or not
	 * 
	 * @return Parameter map
	 */
	protected final Map<String, String[]> getParameterMap(boolean useNamespacing)
	{
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getParameterMap START" + " - useNamespacing: " + useNamespacing, _loggingContext, getUserContext());
		}
		Map<String, String[]> retval = new HashMap<String, String[]>();
		if(_processedAction)
		{
			_logger.debug("processedAction == true in getParameterMap", _loggingContext, getUserContext());
			// We're in the render phase of a _POST, only look in the portlet's
			// window container
			retval = _window.getRenderParameters();
		}
		else
		{
			// Not a _POST
			Map<String, String[]> params = _originatingRequest.getParameterMap();
			// Request entries are collected first and the window's render parameters are then
			// added with putAll, so a window value replaces a request value with the same key.
			// Only this branch wraps the result as unmodifiable; the processed-action branch
			// returns the window's map as the window gives it.
			long id = _window.getRenderState().getId();
			String name = null;
			String[] values = null;
			// With no request parameters the loop is skipped and the result holds only the
			// window's render parameters.
			if(params != null && params.size() > 0)
			{
				Iterator<String> iter = params.keySet().iterator();
				while(iter.hasNext())
				{
					name = iter.next();

					// Always ignore the sas.p.pageId parameter
					if(name.startsWith("sas.p.pageId"))
					{
						continue;
					}

					// Names starting with "sas.p.pageId" or "sas.psc." are dropped in both
					// namespacing modes, so they never reach portlet code through the map.
					if(name.startsWith("sas.psc."))
					{
						// Always ignore sas.psc.* fields
						continue;
					}

					if(useNamespacing)
					{
						// Get the decoded values
						if(NamespaceUtil.isPortletScope(name))
						{
							// It's a namespaced parm - need to see whether it
							// corresponds to this portlet

							if(NamespaceUtil.verify(id, name, '.'))
							{
								// It does
								values = params.get(name);
								// Stored under the decoded name, so portlet code sees the name
								// without this window's namespace.
								retval.put(NamespaceUtil.decode(name, id), values);
							}
						}
						else
						{
							// It's not a namespaced parameter so put it in at the global
							// level
							values = params.get(name);
							// Unscoped request parameters are shared with every window and are
							// kept under their own names.
							retval.put(name, values);
						}
					}
					else
					{
						// Get the un-decoded values
						if(NamespaceUtil.isPortletScope(name) && !NamespaceUtil.verify(id, name, '.'))
						{
							// It's a namespaced parameter that doesn't belong to
							// this portlet window so we ignore it
							continue;
						}
						// Without namespacing, names are kept as sent; only scoped names belonging
						// to other windows are dropped.
						values = params.get(name);
						retval.put(name, values);
					}
				}
			}

			// Now, see if the window has parameters and add them in
			retval.putAll(_window.getRenderParameters());
			// Make the result unmodifiable
			retval = Collections.unmodifiableMap(retval);
		}
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getParameterMap END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * Gets the parameter names
	 * 
	 * @param useNamespacing
	 *            Whether to use normal namespacing or not
	 * 
	 * @return Parameter names
	 */
	protected final Enumeration<String> getParameterNames(boolean useNamespacing)
	{
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getParameterNames START" + " - useNamespacing: " + useNamespacing, _loggingContext, getUserContext());
		}
		Enumeration<String> retval = null;
		if(_processedAction)
		{
			// In the render phase of a _POST no names are enumerated; null is returned
			_logger.debug("processedAction == true in getParameterNames", _loggingContext, getUserContext());
		}
		else
		{
			// Not a _POST
			Vector<String> names = new Vector<String>();
			// Unlike getParameterMap, only the originating request's names are enumerated; names
			// that exist only in the window's render parameters are not added.
			Enumeration<String> enu = _originatingRequest.getParameterNames();
			long id = _window.getRenderState().getId();
			// Filtering matches getParameterMap: page-id and "sas.psc." names are skipped, names
			// scoped to other windows are dropped, and this window's scoped names are decoded when
			// useNamespacing is true.
			while(enu.hasMoreElements())
			{
				String name = enu.nextElement();
				if(name.startsWith("sas.p.pageId"))
				{
					// Always ignore the sas.p.pageId parameter
					continue;
				}
				if(name.startsWith("sas.psc."))
				{
					// Always ignore sas.psc.* fields
					continue;
				}

				if(useNamespacing)
				{
					// Get the decoded values
					if(NamespaceUtil.isPortletScope(name))
					{
						// It's a namespaced parm - need to see whether it
						// corresponds to this portlet

						if(NamespaceUtil.verify(id, name, '.'))
						{
							// It does
							names.add(NamespaceUtil.decode(name, id));
						}
					}
					else
					{
						// It's not a namespaced parameter so put it
						names.add(name);
					}
				}
				else
				{
					// Get the un-decoded values
					if(NamespaceUtil.isPortletScope(name) && !NamespaceUtil.verify(id, name, '.'))
					{
						// It's a namespaced parameter that doesn't belong to
						// this portlet window so we ignore it
						continue;
					}
					names.add(name);
				}
			}
			// An empty result is returned as null rather than as an empty enumeration, so callers
			// must check for null.
			if(names.size() > 0)
			{
				retval = names.elements();
			}
		}
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getParameterNames END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * Gets the parameter values
	 * 
	 * @param name
	 *            Parameter Name
	 * @param useNamespacing
	 *            Whether to use normal namespacing or not
	 * 
	 * @return Parameter value
	 */
	protected final String[] getParameterValues(String name, boolean useNamespacing)
	{
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getParameterValues START" + " - name: " + name + " useNamespacing: " + useNamespacing, _loggingContext, getUserContext());
		}
		String[] retval = null;
		// This branch returns the window's stored values directly and does not merge request
		// dispatcher parameters.
		if(_processedAction)
		{
			// We're in the render phase of a _POST, only look in the portlet's
			// window container
			retval = _window.getRenderParameterValues(name);
		}
		else
		{
			// Not dealing with a _POST
			long id = _window.getRenderState().getId();
			// A name scoped to another window yields null before any lookup, which keeps one
			// portlet from reading another's parameters by their full name.
			if(NamespaceUtil.isPortletScope(name) && !NamespaceUtil.verify(id, name, '.'))
			{
				// It's a namespaced parameter that doesn't belong to
				// this portlet window so we ignore it
				return null;
			}
			String realName = null;
			if(useNamespacing)
			{
				// Use regular namespacing
				realName = NamespaceUtil.encode(_window.getRenderState().getId(), name, '.', true);
			}
			else
			{
				// Don't want to use namespacing
				realName = name;
			}
			// Lookup order matches getParameter: the namespaced name in the originating request,
			// then the window's render parameters, then the plain name in the originating request.
			// Unlike getParameter, a value found here is not copied into the window.
			String[] values = _originatingRequest.getParameterValues(realName);

			// A null result from all three lookups is still passed on to the dispatcher merge
			// below, which may supply values of its own.
			if(values == null)
			{
				values = _window.getRenderParameterValues(name);
				if(values == null)
				{
					values = _originatingRequest.getParameterValues(name);
				}
			}
			// Merge in any request dispatcher parameters if they exist
			Map<String, List<String>> dispatcherParams = (HashMap<String, List<String>>) getAttribute("javax.portlet.include.parameter_map");
			// The include parameter map is read through getAttribute, which falls through to the
			// wrapped request; when present, RequestDispatcherParamsImpl.getValues combines it
			// with the values found above and its result is returned.
			if(dispatcherParams != null)
			{
				retval = RequestDispatcherParamsImpl.getValues(name, dispatcherParams, values);
			}
			else
			{
				retval = values;
			}
		}
		if(_logger.isDebugEnabled(_loggingContext, getUserContext()))
		{
			_logger.debug("getParameterValues END" + " - retval: " + retval, _loggingContext, getUserContext());
		}
		return retval;
	}

	/**
	 * Extracts the HttpRequest
	 * 
	 * @return The HttpRequest
	 */
	protected final HttpServletRequest getHttpServletRequest()
	{
		// The cast holds because the constructor and prepareInvocation only accept
		// HttpServletRequest instances.
		return (HttpServletRequest) super.getRequest();
	}

	@Override
	public void setCharacterEncoding(
			String charset) throws UnsupportedEncodingException 
	{
		// Passes the charset to the wrapper, which hands it to the currently wrapped request;
		// getContentType is not affected.
		super.setCharacterEncoding(charset);
	}
}
