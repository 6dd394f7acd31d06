/*
 * Renders a page's portlet windows one after another on the calling thread and returns one result
 * per rendered window. invokePortlets handles the page as a whole. It applies any window-state
 * change named in the URL, publishes the page and portlet entities as a request attribute, and
 * runs a pending action through handleActionRequest. It then loads and orders the render states,
 * narrows them to a single maximized window if there is one, and passes them to doInvoke, which
 * calls invokePortlet for each. invokePortlet gets a PortletWindow from the window factory and may
 * answer from the ContentCache. Otherwise it builds pooled request and response objects, includes
 * the window's proxy dispatcher, caches the output and persists dirty render states. Per-request
 * flags travel as request attributes, and the client id and the set of already-invoked ids live in
 * the HTTP session.
 */
package com.ralnoro.portlet.container.components.invocation.impl;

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
import com.ralnoro.portlet.container.common.PortletRequestType;
import com.ralnoro.portlet.container.common.UrlParser;
import com.ralnoro.portlet.container.components.caches.ContentCache;
import com.ralnoro.portlet.container.components.invocation.HttpRequestInvoker;
import com.ralnoro.portlet.container.components.invocation.InvocationException;
import com.ralnoro.portlet.container.components.invocation.InvocationResult;
import com.ralnoro.portlet.container.components.invocation.PooledInteraction;
import com.ralnoro.portlet.container.components.invocation.PortletInteractionFactory;
import com.ralnoro.portlet.container.components.invocation.PortletInvoker;
import com.ralnoro.portlet.container.components.invocation.PortletWindow;
import com.ralnoro.portlet.container.components.invocation.PortletWindowFactory;
import com.ralnoro.portlet.container.components.invocation.impl.res.RB;
import com.ralnoro.portlet.container.components.persistence.PortletPersistenceHelper;
import com.ralnoro.portlet.container.components.registration.PortletRegistry;
import com.ralnoro.portlet.container.components.registration.Registration;
import com.ralnoro.portlet.container.components.registration.impl.CrossContextClientId;
import com.ralnoro.portlet.container.runtime.extensions.VisibleEntity;
import com.ralnoro.portlet.util.SessionUtil;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.webapp.components.Logger;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.portlet.MimeResponse;
import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Besides the collaborators passed to the constructor, the class keeps no per-call fields.
 * Everything that varies per request or per session is carried in request and session attributes,
 * so one instance can serve many requests.
 */
public class SingleThreadedInvokerImpl implements PortletInvoker
{
    /**
     * Passed as the context argument to the logger calls so their output can be attributed to this
     * class.
     */
    private static final String _loggingContext = SingleThreadedInvokerImpl.class.getName();

    /**
     * Request attribute key. handleActionRequest sets it to "true" once an action URL with a
     * window id is processed. While it is present, invokePortlet skips the sas.psc.pm and
     * sas.psc.ws parameters, so renders later in the same request do not apply the URL's mode and
     * state again.
     */
    public static final String IGNORE_STATE_OVERRIDES =  "javax.portlet.ignore.state.overrides";
    
    /**
     * Set IGNORE_MISSING_WINDOW_ID to prevent the check for a matching window id 
     * when updating the portlet mode and window state.
     */
    public static final String IGNORE_MISSING_WINDOW_ID =  "ignore_missing_window_id";
    
    /**
     * INVOKED_IDS - container-specific for tracking first invocations of portlets 
     * per session.  If this unique ID does not appear in this set on the first
     * invocation of this portlet, the portlet mode and window state will be reset
     * to view/normal.
     */
    private static final String INVOKED_IDS = "psc.INVOKDED_AGAIN";

    /**
     * Used only by setVisibleEntities, to look up a render state by id and the portal page that
     * owns a portlet instance.
     */
    protected PortletPersistenceHelper _persistenceHelper;
    /**
     * Used to fetch, query and update render states. invokePortlet brackets its window lookup with
     * reconnectSession and disconnectSession on this manager.
     */
    protected PersistenceManager _persistenceManager;
    /**
     * Supplies PortletWindow objects by render state id. invokePortlet and handleUrlWindowState
     * hand each window they obtain back through releasePortletWindow.
     */
    protected PortletWindowFactory _windowFactory;
    /**
     * Builds the action or render request and response objects. invokePortlet casts them to
     * PooledInteraction and releases them in its finally block.
     */
    protected PortletInteractionFactory _interactionFactory;
    /**
     * Consulted only by getClientId, for the list of registered servlet contexts stored in a new
     * client id.
     */
    protected PortletRegistry _portletRegistry;
    protected Logger _logger;
    /**
     * May be null. invokePortlet then calls isCacheable(false) on each window it looks up, so the
     * cache checks before the include see false.
     */
    protected ContentCache _contentCache;

    /**
     * Stores the collaborators as given. Only contentCache is checked for null anywhere in this
     * class; the others are dereferenced directly.
     */
    public SingleThreadedInvokerImpl(PortletPersistenceHelper persistenceHelper, PersistenceManager persistenceManager, 
            PortletWindowFactory windowFactory, PortletInteractionFactory interactionFactory, PortletRegistry portletRegistry,
            ContentCache contentCache, Logger logger)
    {
        _persistenceHelper = persistenceHelper;
        _persistenceManager = persistenceManager;
        _windowFactory = windowFactory;
        _interactionFactory = interactionFactory;
        _portletRegistry = portletRegistry;
        _contentCache = contentCache;
        _logger = logger;
    }

    /**
     * portletTitles is matched to renderStateIds by position, so title i belongs to render state
     * id i. Results come back in the order of the states rendered. Any persistence, handle or
     * window-state failure during setup or loading is wrapped in an InvocationException.
     */
    public List<InvocationResult> invokePortlets(List<Long> renderStateIds, List<String> portletTitles, 
            HttpServletRequest request, HttpServletResponse response, String urlPrefix, String mimeType) throws InvocationException
    {
        if ( renderStateIds==null||renderStateIds.size()==0 ) 
        {
            // The returned list is immutable, so callers that try to add to it get an
            // UnsupportedOperationException.
            return Collections.emptyList();
        }

        // getSession() creates a session if none exists, so the user context and session handle
        // below are read from a live session.
        HttpSession session = request.getSession();
        UserContextInterface userContext = SessionUtil.getUserContext(request);
        SessionHandle handle = SessionUtil.getSessionHandle(session);
        List<PortletRenderState> renderStates = new ArrayList<PortletRenderState>();
        // The parser reads the window id, action and window state from the raw query string. It is
        // shared by the state handling, the action handling and the title clearing below.
        UrlParser urlParser = new UrlParser(request.getQueryString());
        
        /**
         * If the url specifies a window state of maximized, make sure all other windows
         * in the current page are set to the normal state.
         */
        try
        {
            // Runs before the action and before the render states are fetched, so a maximize
            // request has already restored any other maximized window to normal by the time the
            // render list is built.
            handleUrlWindowState(userContext, renderStateIds, urlParser, request);
            // Stores the visible entities as a request attribute before any portlet is included,
            // so the attribute is in place when the dispatcher targets run.
            setVisibleEntities(userContext, handle, renderStateIds, request);
        }
        catch (PersistenceException e)
        {
            // The registration is null because these failures happen before any single portlet is
            // being invoked.
            throw new InvocationException(null,e);
        }
        catch (WindowStateException e)
        {
            throw new InvocationException(null,e);
        }
        catch (InvalidHandleException e)
        {
            throw new InvocationException(null,e);
        }

        /*
         * Check for an action before the render.
         */
        boolean handledAction= handleActionRequest(userContext, urlParser, request, response, urlPrefix, mimeType);
        
        /*
         * If an action was handled, remember its render state id so its title
         * can be cleared below.
         */
        long actionRenderStateId = -1;
        
        // actionRenderStateId stays -1 when no action ran or the URL has no window id. A window id
        // that is not a number is logged here and not thrown, which also leaves it at -1.
        if (handledAction)
        {
            String actionRenderStateIdText = urlParser.getWindowId();
            
            if (actionRenderStateIdText != null)
            {
                try
                {
                    // For example, a window id text of "42" gives 42, and the render state with id
                    // 42 has its title cleared in the loop below.
                    actionRenderStateId = Long.parseLong(actionRenderStateIdText);
                }
                catch (NumberFormatException e)
                {
                    _logger.error(e.getMessage(), _loggingContext, e, userContext);
                }
            }
        }
		
        // Ends up either as the full ordered list of render states or as a one-element list
        // holding the maximized state.
        List<PortletRenderState> renderStatesToRender = null; 
        try 
        {
            // fetchById takes a List of Serializable, so the Long ids are copied into a list of
            // that type.
            List<Serializable> base = new ArrayList<Serializable>();
            base.addAll(renderStateIds);
        
            List<PortalDataInterface> renderStatesBase = _persistenceManager.fetchById(userContext, handle, 
                    PortletRenderState.class.getName(), base, false);
            renderStates.clear();
            
            for (PortalDataInterface pdi : renderStatesBase)
            {
                renderStates.add((PortletRenderState) pdi);
            }
        
            /*
             * fetchById does not guarantee order of the return values.  We want the list
             * of renderStates to be in the same order as the list of renderStateIds passed in.
             * This makes finding the specific renderstate easier.
             */
            guaranteeOrder(userContext, renderStateIds, renderStates);
            
            /*
             * Go through the render states and see if a portlet in this set is current maximized.
             * If a portlet is maximized, only add it to a new list of render states to render.
             */
            PortletRenderState maximizedPortlet = null;
            // titleIndex advances in step with the loop, so portletTitles.get(i) is the title of
            // render state i. This relies on guaranteeOrder having put the states into
            // renderStateIds order.
            String maximizedPortletTitle = null;
            int titleIndex = 0;

            // The loop stops at the first state storing the maximized code. For example, if the
            // second and third states both store 2, it breaks at index 1, and only the second is
            // rendered, with the title at index 1.
            for (Iterator<PortletRenderState> iter=renderStates.iterator(); iter.hasNext(); )
            {
                PortletRenderState prs = iter.next();

                /*
                 * Clear the title of the portlet whose action was just handled.
                 */
                if (handledAction && (actionRenderStateId == prs.getId()))
                {
                    // This writes into the caller's list. The clearing happens before the
                    // maximized check, so a maximized window whose action was just handled keeps a
                    // null title.
                    portletTitles.set(titleIndex, null);
                }
                
                // 2 is the stored window state code for maximized
                if (prs.getWindowState() == 2)
                {
                    maximizedPortlet = prs;
                    // The title is read at the same index before the break, while titleIndex still
                    // points at the maximized state.
                    maximizedPortletTitle = portletTitles.get(titleIndex);
                    break;
                }
                
                titleIndex++;
            }
            
            if (maximizedPortlet != null)
            {
                if (_logger.isDebugEnabled(_loggingContext, userContext))
                {
                    _logger.debug("Portlet prs: "+ maximizedPortlet + " is maximized in invokePortlets", _loggingContext, userContext);
                }
                // Only the maximized window is rendered; the other windows on the page get no
                // InvocationResult at all.
                renderStatesToRender = new ArrayList<PortletRenderState>();
                renderStatesToRender.add(maximizedPortlet);
                // A new list replaces the titles so that doInvoke's index 0 lines up with the
                // single render state. The caller's list is not touched by this replacement.
                portletTitles = new ArrayList<String>();
                portletTitles.add(maximizedPortletTitle);
            }
            else
            {
                // With no maximized window, every fetched state is rendered, in the order of
                // renderStateIds.
                renderStatesToRender = renderStates;
            }
        }
        catch (PersistenceException e)
        {
            throw new InvocationException(null,e);
        }
        catch (InvalidHandleException e)
        {
            throw new InvocationException(null,e);
        }

        // doInvoke catches each InvocationException on its own, so one failing portlet becomes an
        // error result instead of ending the whole page.
        return doInvoke(userContext, portletTitles, renderStatesToRender, request, response, urlPrefix, mimeType);
    }


    /**
     * Returns null in several cases: for action requests, when the mime type is not supported,
     * when the dispatcher is null, and when the include ends in a redirect. An unavailable portlet
     * instead gets an empty minimized result. portletRenderStateId must be a Long, because the
     * result's window id is set through a Long cast.
     */
    public InvocationResult invokePortlet(Serializable portletRenderStateId, String portletTitle, 
            PortletRequestType requestType, HttpServletRequest request, HttpServletResponse response, 
            String urlPrefix, String mimeType) throws InvocationException
    {
        UrlParser urlParser = new UrlParser(request.getQueryString());
        // getSession(true) creates the session if needed, so the user context and session handle
        // come from the same session.
        HttpSession session = request.getSession(true);
        UserContextInterface user = SessionUtil.getUserContext(session);
        SessionHandle handle = SessionUtil.getSessionHandle(session);
        PortletWindow window = null;
        InvocationResult retval = null;
        boolean needsReset = false;

        try
        {
            // The inner try/finally makes disconnectSession run after reconnectSession even when
            // the window lookup, the first-time reset or the redirect path throws or returns
            // early.
            try
            {
                _persistenceManager.reconnectSession(user, handle);

                window = _windowFactory.getPortletWindow(request, portletRenderStateId);

                if (window != null) 
                {
                	// On the first invocation of this render state in the session, a window not
                	// already in view mode and normal state is reset to view mode and normal state
                	// before anything else reads it.
                	handleFirstTimeThrough(window, request);
                }
                
                if (window != null && window.isRedirect())
                {
                    // The last operation resulted in a send redirect; let the redirect be processed
                	_logger.debug("window.isRedirect == true in invokePortlet", _loggingContext, user);
                    HttpRequestInvoker invoker = new HttpRequestInvokerImpl(_logger);
                    // Where an earlier step left the window with a redirect, the redirect is
                    // processed instead of invoking the portlet. The result is returned before the
                    // disconnect and cache steps in the finally block run.
                    retval = invoker.processSendRedirect(request, window);
                	// Keep the original window id on the invocation result.
                	retval.setWindowId((Long) portletRenderStateId);

                    // Returns so the finally block executes
                    return retval;
                }
            }
            finally
            {
                _persistenceManager.disconnectSession(user, handle);
                
                /*
                 * If the content cache has not been configured, don't perform portlet caching.
                 */
                
                if (_contentCache == null && window != null)
                {
                	// Calling isCacheable with an argument sets the flag; here it is forced off
                	// because no cache is configured.
                	window.isCacheable(false); 
                }
            }
        }
        catch (PersistenceException e)
        {
        	// Each lookup failure is wrapped with a null registration. The last catch also covers
        	// runtime exceptions, such as a ClassCastException from the Long cast on the redirect
        	// path.
        	throw new InvocationException(null, e);
        }
        catch (InvalidHandleException e)
        {
        	throw new InvocationException(null, e);
        }
        catch (RemoteException e)
        {
        	throw new InvocationException(null, e);
        }
        catch (Exception e)
        {
        	throw new InvocationException(null, e);
        }

        // guid and currentWindowId, together with the session id and the "javax.portlet.response"
        // name, form the key under which output is cleared, fetched and stored. They stay null
        // when the window is unavailable.
        String guid = null;
        String currentWindowId = null;
        
        // Check for inoperative window
        if (window != null&&window.isPortletAvailable())
        {
            // A null window or an unavailable portlet goes to the else branch at the end, which
            // builds the empty minimized result.
            _logger.debug("window portlet is available in invokePortlet", _loggingContext, user);
            // Is mimetype supported?
            if (!window.getRegistration().isMimeTypeSupported(mimeType)) 
            {
                _logger.debug("mimeType not supported in invokePortlet", _loggingContext, user);
                // Quit now, handing the window back as the finally below would
                _windowFactory.releasePortletWindow(window);
                // retval is still null here, because the redirect path returned earlier. An
                // unsupported mime type therefore yields null, which doInvoke leaves out of its
                // list.
                return retval;
            }

            // Try from cache
            guid = window.getRegistration().getGuid();
            // The render state id as decimal text; for example, id 42 gives "42". This is the form
            // it is compared in with the URL's window id text.
            currentWindowId = "" + window.getRenderState().getId();

            // Action requests never read the cache; they clear this window's entry further down
            // instead.
            if ( requestType.equals(PortletRequestType.RENDER) ) // Only inspect the cache for render requests
            {
                _logger.debug("request is a render request in invokePortlet", _loggingContext, user);
            	
                if (window.isCacheable())
                {
                    _logger.debug("window is cachable in invokePortlet", _loggingContext, user);
                    // For example, when the URL targets window "42", window 42 clears its entry
                    // and renders fresh, while window 43 tries the cache. When sas.psc.pm or
                    // sas.psc.ws is present and IGNORE_MISSING_WINDOW_ID is set, every cacheable
                    // window clears its entry.
                    String targetWindowId = urlParser.getWindowId();
                    
                    /* If the requested window id is specified in the url and equal to the
                     * window currently being processed, or the url changes the mode or state of
                     * every window (IGNORE_MISSING_WINDOW_ID), blow away the cached version.
                     */
                    boolean stateFromUrl = request.getParameter("sas.psc.pm") != null || request.getParameter("sas.psc.ws") != null;
                    if ((targetWindowId != null && targetWindowId.equals(currentWindowId))
                            || (stateFromUrl && request.getAttribute(IGNORE_MISSING_WINDOW_ID) != null))
                    {
                        if (_logger.isDebugEnabled(_loggingContext, user))
                        {
                        	_logger.debug("current window id("+currentWindowId+") and target window id("+targetWindowId+") do not match in invokePortlet.  Clearing cache entry.", _loggingContext, user);
                        }
                        
                        // After clearing, retval stays null, so the window falls through to a full
                        // render below.
                        _contentCache.clear(user, guid, currentWindowId, session.getId(), "javax.portlet.response");
                    }
                    else
                    {
                    	_logger.debug("retreiving content from cache in invokePortlet", _loggingContext, user);
                        // A cache miss returns null and the window is rendered normally. A hit is
                        // assumed to hold the InvocationResult stored after an earlier render.
                        retval = (InvocationResult)_contentCache.fetch(user, guid, currentWindowId, session.getId(), "javax.portlet.response");
                    }
                }

                // At this point retval can only be non-null from the cache fetch just above.
                if (retval!=null) 	// Got cached result
                {
                    // Quit now, handing the window back as the finally below would
                    _windowFactory.releasePortletWindow(window);
                    return retval;
                }
            }
            
            // Remember if we processed an action for a render.
            boolean processedAction = false;
            // processedAction marks the render that follows an action in the same request. It is
            // passed only to createRenderRequest.
            String urlAction =  urlParser.getAction();
            if (PortletRequestType.ACTION.toString().equals(urlAction) && requestType.equals(PortletRequestType.RENDER))
            {
            	processedAction = true;
            }

            // Construct request and response objects
            PortletRequest portletRequest  = getPortletRequest(user, requestType, request, window, urlPrefix, mimeType, processedAction);
            // The response is built from the portletRequest, so the request has to be created
            // first. Both are declared outside the try so the finally block can release them.
            PortletResponse portletResponse = getPortletResponse(user, requestType, portletRequest, request, response, window, urlPrefix);

            try
            {
                // An action clears this window's cached output, so the next render runs the
                // portlet instead of returning stale content.
                if (requestType == PortletRequestType.ACTION)
                {
                    _logger.debug("request is an action in invokePortlet", _loggingContext, user);
                	if (window.isCacheable())
                    {
                        _logger.debug("clearing cachable output in invokePortlet", _loggingContext, user);
                        _contentCache.clear(user, guid, currentWindowId, session.getId(), "javax.portlet.response");
                    }
                    
                    // The action starts without the render parameters left over from earlier
                    // requests.
                    window.clearRenderParameters();
                }
            
                // The prior mode and state are taken from the stored render state only when no
                // earlier step has set them, for example handleUrlWindowState or
                // handleFirstTimeThrough. The checks after the include compare against these prior
                // values.
                if (window.getPriorPortletMode() == null)
                {   
                    _logger.debug("Setting prior portlet mode in invokePortlet", _loggingContext, user);
                    window.setPriorPortletMode(PortletWindowImpl.convertPortletMode(window.getRenderState().getMode()));
                }
                
                if (window.getPriorWindowState() == null)
                {
                    _logger.debug("Setting prior window state in invokePortlet", _loggingContext, user);
                    window.setPriorWindowState(PortletWindowImpl.convertWindowState(window.getRenderState().getWindowState()));
                }

                // URL mode and state parameters apply only if no action set IGNORE_STATE_OVERRIDES
                // in this request. Beyond that, either IGNORE_MISSING_WINDOW_ID must be present or
                // sas.psc.windowid must equal this window's id.
                if (request.getAttribute(IGNORE_STATE_OVERRIDES) == null)
                {
                    _logger.debug("ignore state overrides == null in invokePortlet", _loggingContext, user);
                    String windowId = request.getParameter("sas.psc.windowid");
                    String ignoreMissingWindowId = (String)request.getAttribute(IGNORE_MISSING_WINDOW_ID);
                    
                    if (ignoreMissingWindowId != null || (windowId != null && currentWindowId.equals(windowId)))
                    {
                        _logger.debug("window ids are equal in invokePortlet", _loggingContext, user);
                        String windowState = request.getParameter("sas.psc.ws");
                        String portletMode = request.getParameter("sas.psc.pm");
                        
                        try
                        {
                            if (portletMode != null) {
                                _logger.debug("Setting portlet mode in invokePortlet", _loggingContext, user);
                                // The current mode is saved as the prior mode before it changes.
                                // For example, going from VIEW to EDIT leaves VIEW as the prior
                                // mode, which the check after the include uses to record the
                                // window state.
                                window.setPriorPortletMode(window.getPortletMode());
                                window.setPortletMode(new PortletMode(portletMode));
                            }
                        }
                        catch (PortletModeException e)
                        {
                            // An unsupported mode is only logged, and the window keeps its current
                            // mode. The same holds for the window state below.
                            _logger.error(e.getMessage(), _loggingContext, e, user);
                        }
                        try
                        {
                            if (windowState != null) {
                                _logger.debug("Setting window state in invokePortlet", _loggingContext, user);
                                window.setWindowState(new WindowState(windowState));
                            }
                        }
                        catch (WindowStateException e)
                        {
                            _logger.error(e.getMessage(), _loggingContext, e, user);
                        }
                    }
                }
                
                // With a null dispatcher nothing is included and retval stays null, though the
                // request and response are still released.
                RequestDispatcher rd = window.getProxyDispatcher();
    
                if (rd != null)
                {
                    
                    // Set the cache if appropriate
                    if (requestType == PortletRequestType.RENDER && window.isCacheable()) {
                        ((RenderResponse)portletResponse).setProperty(MimeResponse.EXPIRATION_CACHE,
                                                                      String.valueOf(window.getCacheInterval()));
    
                    }
                    
                    // Makes the render parameters parsed from the URL available to the portlet
                    // request under this attribute name.
                    portletRequest.setAttribute("com.ralnoro.portlet.container.client.util.RENDER_PARAM", urlParser.getRenderParams());

                    // Both objects are exposed to the dispatcher target as request attributes.
                    // This code does not remove them after the include.
                    request.setAttribute("javax.portlet.request", portletRequest);
                    request.setAttribute("javax.portlet.response", portletResponse);
                    // Invoke portlet via proxy servlet
                    _logger.debug("Invoking portlet in invokePortlet", _loggingContext, user);
                    // include returns only after the target has run, so the state and response
                    // checks that follow see what the portlet did.
                    rd.include(request, response);
                    _logger.debug("Portlet invoked in invokePortlet", _loggingContext, user);

                    // After an action that redirects, no state bookkeeping or result happens here.
                    // The next invokePortlet for this window sees isRedirect and takes the
                    // redirect path near the top.
                    if (!window.isRedirect())
                    {
                        _logger.debug("Action request did not do a redirect in invokePortlet", _loggingContext, user);
                        
                        PortletRenderState prs = window.getRenderState();
                        // The mode code is read after the include, so it reflects any mode change
                        // made during this invocation.
                        int currentPortletMode = prs.getMode();
    
                        /*
                         * When switching from view to edit mode, remember the window state in use;
                         * when switching back from edit to view mode, restore it.
                         * Mode codes: 0 is view, 1 is edit.
                         */ 
                        if (window.getPriorPortletMode().equals(PortletMode.VIEW) && currentPortletMode == 1)
                        {
                            _logger.debug("Changing from view to edit mode in invokePortlet", _loggingContext, user);
                            // For example, going from view to edit while maximized stores the code
                            // for maximized as the prior window state, so a later edit-to-view
                            // switch can restore it.
                            prs.setPriorWindowState(PortletWindowImpl.convertWindowState(window.getPriorWindowState()));
                         }
                        else if ((window.getPriorPortletMode().equals(PortletMode.EDIT)) && currentPortletMode == 0)
                        {
                            _logger.debug("Changing from edit to view mode in invokePortlet", _loggingContext, user);
                            
                            /*
                             * Back out of edit mode as far as the window state and priorWindowState are concerned.
                             * A prior window state code of 3 means there is nothing to restore.
                             */ 
                            if(prs.getPriorWindowState() != 3)
                            {
                                // The saved state is restored and the prior state is reset to 3,
                                // so a second edit-to-view switch restores nothing.
                                prs.setWindowState(prs.getPriorWindowState());
                                prs.setPriorWindowState(3);
                            }
                            else
                            {
                                _logger.debug("prior window state == ignore in invokePortlet", _loggingContext, user);
                            }
                        }
                                                
                        if (requestType == PortletRequestType.RENDER)
                        {
                            _logger.debug("request type == render in invokePortlet", _loggingContext, user);
                            // This cast assumes the interaction factory returns a
                            // RenderResponseImpl for render requests.
                            RenderResponseImpl renderResponse = (RenderResponseImpl) portletResponse;
                            String cache = renderResponse.getProperty(MimeResponse.EXPIRATION_CACHE);

                            // The expiration property decides whether the output is cached. For
                            // example, "300" makes the window cacheable with an interval of 300,
                            // while null or "0" turns caching off. Text that is not a number makes
                            // parseInt throw, which the Throwable handler turns into an
                            // InvocationException.
                            if (cache != null && !cache.equals("0"))
                            {
                            	_logger.debug("window is cachable in invokePortlet", _loggingContext, user);
                                window.isCacheable(true);
                                window.setCacheInterval(Integer.parseInt(cache));
                            }
                            else
                            {
                            	_logger.debug("window is not cachable in invokePortlet", _loggingContext, user);
                                window.isCacheable(false);
                            }
    
                            // The result combines the registration, the original window id, the
                            // title set by the portlet, the mode and state after the include, and
                            // the buffered output.
                            retval = new InvocationResult();
                            retval.setRegistration(window.getRegistration());

                            retval.setWindowId((Long)portletRenderStateId);
                            retval.setTitle(renderResponse.getTitle());
                            retval.setWindowState(window.getWindowState());
                            retval.setPortletMode(window.getPortletMode());
                            retval.setResults(renderResponse.getCachedResponse());
                        
                            if (window.isCacheable())
                            {
                            	_logger.debug("caching window results in invokePortlet", _loggingContext, user);
                                // The result is stored under the same key used for the clear and
                                // fetch above, and expires after the interval taken from the
                                // response property.
                                _contentCache.store(user, guid, currentWindowId, session.getId(), "javax.portlet.response", retval, window.getCacheInterval());
                            }
    
                            /*
                             * If the window is dirty (has changed) update it in the database
                             */
                            if (window.isDirty())
                            {
                            	_logger.debug("window contents are dirty in invokePortlet", _loggingContext, user);
                                // update takes a list, so the single dirty render state is wrapped
                                // in one.
                                List<PortletRenderState> updates = new ArrayList<PortletRenderState>();
                                updates.add(window.getRenderState());
        
                                try
                                {
                                    _persistenceManager.update(user, handle, updates);
                                }
                                catch (Exception e)
                                {
                                    // A failed update is logged; the rendered result is still returned
                                    _logger.error(e.getMessage(), _loggingContext, e, user);
                                }
                            }
                        }
                        else
                        {
                        	_logger.debug("Request type is not render in invokePortlet", _loggingContext, user);
                        }
                    }
                    else
                    {
                    	_logger.debug("Action request did a redirect in invokePortlet", _loggingContext, user);
                    }
                }
                else
                {
                	_logger.debug("Request dispatcher == null in invokePortlet", _loggingContext, user);
                }
            }
            catch (NullPointerException e)
            {
                /* Rendering the portlet failed.  Set this flag to reset the
                 * portlet mode.
                 */
            	needsReset = true;
            }
            catch (Throwable t) 
            {
            	// Unlike the NullPointerException case above, which returns without throwing, any
            	// other failure is rethrown with the window's registration. The finally block
            	// still releases the objects and resets the mode before the exception leaves this
            	// method.
            	needsReset = true;
                Registration windowRegistration = null;
                
                if (window != null) 
                {
                    windowRegistration = window.getRegistration();
                }

                // Carrying the registration lets doInvoke attach it to the error result it builds
                // for this window.
                throw new InvocationException(windowRegistration, t);
            }
            finally
            {
                // The release order is request, then response, then window. The nested finally
                // makes the mode reset run even if one of the releases throws.
                try
                {
                    // A null check guards against the factory having returned no request; the
                    // response is guarded the same way below.
                    if (portletRequest != null) 
                    {
                        ((PooledInteraction)portletRequest).release();
                    }
                    if (portletResponse != null) 
                    {
                        ((PooledInteraction)portletResponse).release();
                    }
                    if (window != null) 
                    {
                        _windowFactory.releasePortletWindow(window);
                    }
                }
                finally
                {
                    if (needsReset)
                    {                    	
                    	// resetPortletMode looks the window up again by id, because the window
                    	// obtained here has already been released above.
                    	resetPortletMode(user, request, portletRenderStateId);
                    }
                }
            }
        }
        else
        {
        	_logger.debug("window portlet is not available in invokePortlet", _loggingContext, user);
            // Portlet is unavailable; return an empty minimized result
            retval = new InvocationResult();
            // The Long cast requires a Long id. The minimized state with an empty title and empty
            // body lets the page show the window collapsed.
            retval.setWindowId((Long)portletRenderStateId);
            retval.setTitle("");
            retval.setRegistration(null);
            retval.setWindowState(WindowState.MINIMIZED);
            retval.setResults(new byte[0]);
        }
        
        return retval;
    }

    /**
     * Invoke the portlets for the given render states, in order. Failed invocations
     * produce an error result instead of stopping the remaining portlets.
     */
    protected List<InvocationResult> doInvoke(UserContextInterface user, List<String> portletTitles, List<PortletRenderState> renderStates, 
                                            HttpServletRequest request, HttpServletResponse response, String urlPrefix, String mimeType)
    {
        if (_logger.isDebugEnabled(_loggingContext, user))
        {
            _logger.debug("doInvoke START renderStates: "+renderStates+" request: "+request+" response: "+response+" urlPrefix: "+urlPrefix+" mimeType: "+mimeType, _loggingContext, user);
        }
        // The list returned is immutable when there is nothing to render and a new ArrayList
        // otherwise.
        List<InvocationResult> retval = Collections.emptyList();
        
        if ( renderStates==null||renderStates.size()==0 ) 
        {
        	_logger.debug("no renderstates to render in doInvoke", _loggingContext, user);
            retval = Collections.emptyList();
        }
        else
        {
            retval = new ArrayList<InvocationResult>();
    
            // The title index moves forward once per render state before the call. A titles list
            // shorter than renderStates throws IndexOutOfBoundsException, which the catch below
            // does not handle.
            int portletTitleIndex = 0;
    
            for (Iterator<PortletRenderState> iter = renderStates.iterator(); iter.hasNext(); )
            {
                PortletRenderState prs = iter.next();
                InvocationResult result = null;
                
                try
                {
                    String curPortletTitle = portletTitles.get(portletTitleIndex);
                    portletTitleIndex++;
                    // Boxing the id as a Long keeps the Long casts inside invokePortlet valid.
                    result = invokePortlet( new Long(prs.getId()), curPortletTitle, PortletRequestType.RENDER, request, response, urlPrefix, mimeType );
                    
                    // Null results are dropped, for example from an unsupported mime type or a
                    // null dispatcher, so the returned list can be shorter than renderStates.
                    if ( result != null )
                    {
                        retval.add(result);
                    }
                    else
                    {
                    	_logger.debug("no results from prs("+prs+") in doInvoke", _loggingContext, user);
                    }
                }
                catch (InvocationException e)
                {
                	_logger.error(e.getMessage(), _loggingContext, e, user);
                	// The error result takes the failed portlet's place, in normal state and view
                	// mode, with the registration carried by the exception, which may be null.
                	InvocationResult errorResult = new InvocationResult();
                    errorResult.setRegistration(e.getRegistration());
                    errorResult.setWindowId(prs.getId());
                    errorResult.setWindowState(WindowState.NORMAL);
                    errorResult.setPortletMode(PortletMode.VIEW);
                    String msg = RB.getStringResource("portlet.invocation.error.occurred.txt");
                    
                    try
                    {
                        // UTF-8 must be supported by every Java platform, so the default-charset
                        // fallback runs only if getBytes reports it missing.
                        errorResult.setResults(msg.getBytes("UTF-8"));
                    }
                    catch (UnsupportedEncodingException e1)
                    {
                        errorResult.setResults(msg.getBytes());
                    }
                    
                    retval.add(errorResult);
                }
                
            }
        }

        if (_logger.isDebugEnabled(_loggingContext, user)) 
        {
            _logger.debug("doInvoke END retval: "+retval, _loggingContext, user);
        }
        return retval;
    }

    /**
     * Any type other than ACTION produces a render request, and only that path receives
     * processedAction. The client id is looked up from the session for each request built.
     */
    protected PortletRequest getPortletRequest(UserContextInterface user, PortletRequestType type, HttpServletRequest request, PortletWindow window, String urlPrefix, String mimeType, boolean processedAction)
    {
        if (_logger.isDebugEnabled(_loggingContext, user)) 
        {
            _logger.debug("getPortletRequest START type: "+type+" request: "+request+" window: "+window+" urlPrefix: "+urlPrefix+" mimetype: "+mimeType, _loggingContext, user);
        }
        PortletRequest retval = null;
        
        if (type == PortletRequestType.ACTION)
        {
            retval = _interactionFactory.createActionRequest(request, window, urlPrefix, mimeType, getClientId(user, request));
        }
        else
        {
            retval = _interactionFactory.createRenderRequest(request, window, urlPrefix, mimeType, getClientId(user, request), processedAction);
        }
        
        if (_logger.isDebugEnabled(_loggingContext, user)) 
        {
            _logger.debug("getPortletRequest END retval: "+retval, _loggingContext, user);
        }
        
        return retval;
    }

    /**
     * The response is tied to the already built portletRequest; as above, any type other than
     * ACTION produces a render response.
     */
    protected PortletResponse getPortletResponse(UserContextInterface user, PortletRequestType type, PortletRequest portletRequest, HttpServletRequest request, HttpServletResponse response, PortletWindow window, String urlPrefix)
    {
        if (_logger.isDebugEnabled(_loggingContext, user)) 
        {
            _logger.debug("getPortletResponse START type: "+type+" portletRequest: "+portletRequest+" request: "+request+" window: "+window+" urlPrefix: "+urlPrefix, _loggingContext, user);
        }
        PortletResponse retval = null;
        
        if (type == PortletRequestType.ACTION)
        {
            retval = _interactionFactory.createActionResponse(portletRequest, request, response, window, urlPrefix);
        }
        else
        {
            retval = _interactionFactory.createRenderResponse(portletRequest, request, response, window, urlPrefix);
        }
        
        if (_logger.isDebugEnabled(_loggingContext, user)) 
        {
            _logger.debug("getPortletResponse END retval: "+retval, _loggingContext, user);
        }
        
        return retval;
    }

    /**
     * If an error occurs during a portlet invocation, reset the portlet mode to
     * view to facilitate recovery of the portlet.  This is a course-grained approach - there may be
     * a more elegant way to do it.  In that case consider subclassing to override this method.
     *
     * <p>
     * @param request Request of the failed invocation.
     * @param renderStateId Render state of the portlet whose mode is reset; other portlets keep their current state.
     */
    protected void resetPortletMode(UserContextInterface user, HttpServletRequest request, 
    		Serializable renderStateId)
    {
    	// Failures here are logged and not thrown, because this method runs inside invokePortlet's
    	// finally block after an invocation has already failed.
    	if (_logger.isDebugEnabled(_loggingContext, user)) 
        {
            _logger.debug("resetPortletMode START session: "+request.getSession()+" renderStateId: "+renderStateId, _loggingContext, user);
        }
    	
        try
        {
            // Asks the factory for the window again by id and sets it to VIEW mode. Its render
            // state is then persisted, so the reset outlasts this request.
            PortletWindow window = _windowFactory.getPortletWindow(request, renderStateId);
            window.setPortletMode(javax.portlet.PortletMode.VIEW);
            List<PortletRenderState> updates = new ArrayList<PortletRenderState>();
            updates.add(window.getRenderState());
            // The session handle is read from the request here, while invokePortlet reads it from
            // the session.
            SessionHandle handle = SessionUtil.getSessionHandle(request);
            _persistenceManager.update(user, handle, updates);
        }
        catch (PortletModeException e)
        {
            _logger.error(e.getMessage(), _loggingContext, e, user);
        }
        catch (PersistenceException e)
        {
            _logger.error(e.getMessage(), _loggingContext, e, user);
        }
        catch (InvalidHandleException e)
        {
            _logger.error(e.getMessage(), _loggingContext, e, user);
        }
        catch (StaleDataException e)
        {
            _logger.error(e.getMessage(), _loggingContext, e, user);
        }
        
        _logger.debug("resetPortletMode END", _loggingContext, user);
    }
    /**
     * @return <code>true</code> if an action was handled, <code>false</code> otherwise.
     */
    protected boolean handleActionRequest(UserContextInterface user, UrlParser urlParser, 
                                            HttpServletRequest request, HttpServletResponse response, String urlPrefix, String mimeType)
    {
        // retVal becomes true only when the action invocation returns without an
        // InvocationException.
        boolean retVal = false;	//Assume no action is handled
        
        if (_logger.isDebugEnabled(_loggingContext, user)) 
        {
            _logger.debug("handleActionRequest START urlParser: "+urlParser+" request: "+request+" response: "+response+" urlPrefix: "+urlPrefix+" mimeType: "+mimeType, _loggingContext, user);
        }
    	Long windowId = null;
        
        // Only an action text that parses to ACTION with a window id leads to an invocation;
        // anything else is logged and skipped.
        if (urlParser.getAction() != null)
        {
            PortletRequestType requestType = PortletRequestType.fromString(urlParser.getAction());
           
            if (requestType == PortletRequestType.ACTION)
            {
                String windowIdText = urlParser.getWindowId();
                
                if (windowIdText != null)
                {
                    try
                    {
                        windowId = new Long(windowIdText);
                    }
                    catch (NumberFormatException e)
                    {
                        _logger.error(e.getMessage(), _loggingContext, e, user);
                    }
                    
                    try
                    {
                        // The action is invoked with a null title, and its return value is not
                        // used; only whether it throws matters here.
                        invokePortlet( windowId, null, PortletRequestType.ACTION, request, response, urlPrefix, mimeType );
                        retVal = true;
                    }
                    catch (InvocationException e)
                    {
                        // Log and continue; the render still has to proceed.
                    	_logger.error(e.getMessage(), _loggingContext, e, user);
                        
                        PortletWindow window = null;
                        try
                        {
                            // After a failed action, the window is looked up again and its
                            // redirect location is cleared.
                            window = _windowFactory.getPortletWindow( request, windowId );
                            window.setRedirectLocation(null);
                        }
                        catch (PersistenceException e1)
                        {
                            _logger.error(e1.getMessage(), _loggingContext, e1, user);
                        }                    
                    }
                    
                    // The flag is set whenever an action URL carried a window id, whether the
                    // action succeeded or failed. Renders in this request then leave out the URL's
                    // mode and state parameters.
                    request.setAttribute(IGNORE_STATE_OVERRIDES, "true");
                }
                else
                {
                	_logger.debug("window id == null in handleActionRequest", _loggingContext, user);
                }
            }
            else
            {
            	_logger.debug("request type is not action in handleActionRequest", _loggingContext, user);
            }
        }
        else
        {
        	_logger.debug("urlParser action == null in handleActionRequest", _loggingContext, user);
        }

        _logger.debug("handleActionRequest END", _loggingContext, user);
        return retVal;
    }
   
    private String getClientId(UserContextInterface user, HttpServletRequest request)
    {
        if (_logger.isDebugEnabled(_loggingContext, user)) 
        {
            _logger.debug("getClientId START request: "+request, _loggingContext, user);
        }
        String retval = null;
        HttpSession session = request.getSession(true);
        // One CrossContextClientId is kept per session under "javax.portlet.client.id". It is
        // created with the registered servlet contexts the first time it is needed and reused
        // after that.
        CrossContextClientId crossContextClientId = (CrossContextClientId) session.getAttribute( "javax.portlet.client.id" ); 
        
        if ( crossContextClientId == null )
        {
        	_logger.debug("crossContextClientId == null in getClientId", _loggingContext, user);
            crossContextClientId = new CrossContextClientId();
            List<ServletContext> registeredServletContexts = _portletRegistry.getAllRegisteredServletContexts();
            crossContextClientId.setRegisteredServletContexts(registeredServletContexts);
            retval = crossContextClientId.getClientId(); 
            session.setAttribute("javax.portlet.client.id", crossContextClientId); 
        }
        
        // The client id is read from the session's object in both cases, so the value assigned
        // inside the if is replaced here.
        retval = crossContextClientId.getClientId(); 
        
        if (_logger.isDebugEnabled(_loggingContext, user)) 
        {
            _logger.debug("getClientId END retval: " + retval, _loggingContext, user);
        }
        return retval;
    }
	
    /**
     * The database does not guarantee order, so the order of the portlets may get
     * returned in a different, unexpected order.
     */
    private void guaranteeOrder(UserContextInterface user, List<Long> ids, List<PortletRenderState> renderStates) {
        
        if (_logger.isDebugEnabled(_loggingContext, user)) 
        {
            _logger.debug("guaranteeOrder START ids: "+ids+" renderStates: "+renderStates, _loggingContext, user);
        }
        // The nested loop matches each requested id to a fetched state, taking time proportional
        // to ids times states.
        List<PortletRenderState> ordered = new ArrayList<PortletRenderState>(renderStates.size());
        
        for (Iterator<Long> outer = ids.iterator(); outer.hasNext();) {
            Long id = outer.next();
            
            for (Iterator<PortletRenderState> inner = renderStates.iterator(); inner.hasNext();) {
                PortletRenderState prs = inner.next();
            
                // The boxed id is unboxed, so the match is by numeric value rather than by Long
                // identity.
                if (prs.getId() == id.longValue()) {
                    ordered.add(prs);
                    // A matched state is removed, so a repeated id finds nothing the second time.
                    // For example, ids [5, 5] with one fetched state 5 yields a single entry.
                    inner.remove();
                    break;
                }
            }
        }
        
        // Because matched states were removed, appending gives id order. For example, ids [7, 3]
        // with fetched [3, 7] ends as [7, 3].
        renderStates.addAll(ordered);
        if (_logger.isDebugEnabled(_loggingContext, user)) 
        {
            _logger.debug("guaranteeOrder END renderStates: "+renderStates, _loggingContext, user);
        }
    }
   
    /**
     * Gives the message bus the pages of this request's windows: one page entity per portal page
     * (named by its id), holding one portlet entity per portlet instance of the page that has a
     * render state at this user's location, found as JSR168ContainerServlet finds it.
     */
    private void setVisibleEntities(UserContextInterface user, SessionHandle handle, List<Long> renderStateIds,
            HttpServletRequest request) throws PersistenceException, InvalidHandleException
    {
        // The LinkedHashMap keeps pages in the order first seen, and each page is built only once.
        // A later render state on an already seen page is skipped, so the location used for a page
        // comes from its first render state.
        Map<Long, VisibleEntity> pages = new LinkedHashMap<Long, VisibleEntity>();
        
        for (Long renderStateId : renderStateIds)
        {
            PortletRenderState prs = _persistenceHelper.findRenderStateById(user, handle, renderStateId);
            
            // Ids with no stored render state add nothing.
            if (prs == null)
            {
                continue;
            }
            PortalPage page = _persistenceHelper.findPageForPortletInstance(prs.getPortletInstance());
            VisibleEntity pageEntity = pages.get(page.getId());
            
            if (pageEntity == null)
            {
                pageEntity = new VisibleEntity(VisibleEntity.ENTITY_TYPE_PAGE);
                pageEntity.setId(page.getId());
                pageEntity.setName("" + page.getId());
                pages.put(page.getId(), pageEntity);
                // fetchByProperty is passed the single portlet list of this instance, so it
                // returns every portlet instance on that list.
                List<Serializable> lists = new ArrayList<Serializable>();
                lists.add(prs.getPortletInstance().getPortletList());
                
                for (PortalDataInterface instance : _persistenceManager.fetchByProperty(user, handle,
                        PortletInstance.class.getName(), "portletlist", lists, true))
                {
                    Portlet portlet = ((PortletInstance) instance).getPortlet();
                    Map<Object, Object> queryParams = new HashMap<Object, Object>();
                    queryParams.put("portletInstanceId", new Long(((PortletInstance) instance).getId()));
                    queryParams.put("location", prs.getLocation());
                    
                    // Each render state the named query returns for this instance and location
                    // becomes one portlet entity, with the render state id as its id.
                    for (PortalDataInterface state : _persistenceManager.executeNamedQuery(user, handle,
                            "com.ralnoro.portal.data.model.FindPortletRenderStateByPortletInstanceId", queryParams, true))
                    {
                        VisibleEntity portletEntity = new VisibleEntity(VisibleEntity.ENTITY_TYPE_PORTLET);
                        portletEntity.setId(((PortletRenderState) state).getId());
                        portletEntity.setName(portlet.getName());
                        portletEntity.setAppName(portlet.getAppName());
                        pageEntity.addChild(portletEntity);
                    }
                }
            }
        }
        // The entities are published as a new list of page entities, in first-seen order.
        request.setAttribute("sas.portlet.container.visible.entities", new ArrayList<VisibleEntity>(pages.values()));
    }

    /**
     * If a window state change is found in the url, apply it to that window.  If the new state
     * is maximized, make sure there is no other portlet with a window state of maximized; any other
     * maximized portlet is restored to the normal window state.
     * @param request
     * @param renderStateIds
     * @param urlParser
     * @throws PersistenceException 
     * @throws WindowStateException 
     */
    
    private void handleUrlWindowState(UserContextInterface user, List<Long> renderStateIds, UrlParser urlParser,
            HttpServletRequest request) throws PersistenceException, WindowStateException
    {
        if (_logger.isDebugEnabled(_loggingContext, user)) 
        {
            _logger.debug("handleUrlWindowState START renderStateIds: "+renderStateIds+" urlParser: "+urlParser+" session: "+request.getSession(), _loggingContext, user);
        }
        
        boolean isMaximized = false;
        // A null window id means the URL names no window, and the state change and the maximize
        // cleanup are both skipped.
        Long windowId = urlParser.getWindowIdAsLong();
        
        if (windowId != null)
        {
            isMaximized = UrlParser.doesWindowStateMatch(urlParser, WindowState.MAXIMIZED); 
            PortletWindow window = _windowFactory.getPortletWindow(request, windowId);
            PortletRenderState prs = window.getRenderState();
            // The prior state and mode are recorded from the stored render state before the URL's
            // state is applied.
            window.setPriorWindowState(PortletWindowImpl.convertWindowState(prs.getWindowState()));
            window.setPriorPortletMode(PortletWindowImpl.convertPortletMode(prs.getMode()));
            
            if (isMaximized)
            {
               window.setWindowState(WindowState.MAXIMIZED);
            }
            else if (UrlParser.doesWindowStateMatch(urlParser, WindowState.MINIMIZED))
            {
                window.setWindowState(WindowState.MINIMIZED);
            }
            else if (UrlParser.doesWindowStateMatch(urlParser, WindowState.NORMAL))
            {
                window.setWindowState(WindowState.NORMAL);
            }
            else
            {
            	// An unrecognized state changes nothing, and isMaximized stays false, so no other
            	// window is touched.
            	_logger.debug("Unknown window state in handleUrlWindowState", _loggingContext, user);
            }
            
            // The window goes back to the factory once its new state is set.
            _windowFactory.releasePortletWindow(window);
        }
        else
        {
        	_logger.debug("windowId == null in handleUrlWindowState", _loggingContext, user);
        }
        
        /*
         * If the currently processed window is maximized, see if any other portlets on the same page
         * have a window state of maximized.  If so restore that window state to its normal state.
         */
        
        if (isMaximized)
        {
        	// isMaximized is true only when windowId was non-null, so the windowId.longValue()
        	// call below has a value to read.
        	_logger.debug("window is maximized in handleUrlWindowState", _loggingContext, user);
            Iterator<Long> it = renderStateIds.iterator();
        
            while (it.hasNext())
            {
                Long renderStateId = it.next();
                PortletWindow window = _windowFactory.getPortletWindow(request, renderStateId);
                
                if (window != null)
                {
                    /*
                     * Skip the currently processed window id. The goal is to put any portlet
                     * that's currently maximized into the normal state.
                     */
                    
                    if (windowId.longValue() != renderStateId.longValue() && window.getWindowState() == WindowState.MAXIMIZED)
                    {
                        if (_logger.isDebugEnabled(_loggingContext, user)) 
                        {
                            _logger.debug("window("+window+") is also maximized in handleUrlWindowState.  Restoring window state to normal.", _loggingContext, user);
                        }
                        PortletRenderState prs = window.getRenderState(); 
                        window.setPriorWindowState(PortletWindowImpl.convertWindowState(prs.getWindowState()));
                        window.setWindowState(WindowState.NORMAL);
                    }
                    
                    _windowFactory.releasePortletWindow(window);
                }
            }
        }
        
        _logger.debug("handleUrlWindowState END", _loggingContext, user);
    }
    
    /**
     * Ensures that, the first time a render state is invoked in a session, the window starts in
     * view mode and normal state. The prior mode and state are reset as well, so the transition
     * checks after the include see view and normal. Later invocations in the same session leave
     * the window as it is.
     */
    private void handleFirstTimeThrough(PortletWindow window, HttpServletRequest request) throws Exception {
    	HttpSession session = request.getSession();
    	// The set lives in the session under INVOKED_IDS and is created on first use, so it is
    	// shared by every request of the session and grows by one entry per distinct render state
    	// id.
    	Set<Serializable> invokedIds = (Set<Serializable>) session.getAttribute(INVOKED_IDS);
    	
    	if (invokedIds == null) {
    		invokedIds = new HashSet<Serializable>();
    		session.setAttribute(INVOKED_IDS, invokedIds);
    	}
    	
    	// The key is a Long, so contains and add match ids by value across requests in the same
    	// session.
    	Long renderStateId = new Long(window.getRenderState().getId());
    	if (!invokedIds.contains(renderStateId)) {
	    	invokedIds.add(renderStateId);
	    	
	    	// The id is recorded first, even when no reset is needed, so this check runs once per
	    	// id per session.
	    	if (!window.getPortletMode().equals(PortletMode.VIEW) || !window.getWindowState().equals(WindowState.NORMAL)) {
	    		window.setWindowState(WindowState.NORMAL);
	    		window.setPortletMode(PortletMode.VIEW);
	    		window.setPriorPortletMode(PortletMode.VIEW);
	    		window.setPriorWindowState(WindowState.NORMAL);
	    	} 

    	}
    }
}
