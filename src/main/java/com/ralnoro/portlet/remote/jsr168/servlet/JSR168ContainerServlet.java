/*
 * Handles GET requests for one remote JSR-168 portlet. A logoff request destroys the metadata
 * session and HTTP session. Any other request goes through internalDoGet. It loads the portlet's
 * metadata by entity key and finds or creates its render state. It checks the back URL against the
 * application's external and internal base URLs, which are held in static fields and loaded once.
 * It then invokes the portlet and writes its markup or a re-render string. Failures become
 * ServletExceptions, and doGet turns every Throwable into a logged stack trace plus a localized
 * message.
 */
package com.ralnoro.portlet.remote.jsr168.servlet;

import com.ralnoro.common.util.MetadataUtil;
import com.ralnoro.common.util.MethodTimer;
import com.ralnoro.framework.webapp.util.BackToUrlEncoder;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.impl.PSPortletImpl;
import com.ralnoro.portal.WipServicesFacade;
import com.ralnoro.portal.data.model.PortalDataInterface;
import com.ralnoro.portal.data.model.PortletInstance;
import com.ralnoro.portal.data.model.PortletRenderState;
import com.ralnoro.portal.persistence.InvalidHandleException;
import com.ralnoro.portal.persistence.PersistenceException;
import com.ralnoro.portal.persistence.PersistenceManager;
import com.ralnoro.portal.persistence.SessionHandle;
import com.ralnoro.portal.persistence.StaleDataException;
import com.ralnoro.portal.plugins.util.PcRetrieveBeanUtil;
import com.ralnoro.portal.portlet.remote.RemotePortletToolkitUtil;
import com.ralnoro.portlet.container.components.invocation.InvocationException;
import com.ralnoro.portlet.container.components.invocation.InvocationResult;
import com.ralnoro.portlet.container.components.invocation.PortletInvoker;
import com.ralnoro.portlet.container.components.invocation.PortletWindow;
import com.ralnoro.portlet.container.components.invocation.PortletWindowFactory;
import com.ralnoro.portlet.container.components.invocation.impl.SingleThreadedInvokerImpl;
import com.ralnoro.portlet.container.components.util.PscRetrieveBeanUtil;
import com.ralnoro.portlet.remote.jsr168.Jsr168CommonStrings;
import com.ralnoro.portlet.remote.jsr168.res.RB;
import com.ralnoro.portlet.remote.jsr168.session.PPMSessionFacade;
import com.ralnoro.portlet.remote.jsr168.session.impl.PPMSessionFacadeImpl;
import com.ralnoro.portlet.remote.jsr168.session.impl.SessionListener;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.session.LockingException;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * JSR168ContainerServlet - a servlet which invokes a JSR-168 portlet
 * app, and displays the results in another portlet.
 * 
 */
public class JSR168ContainerServlet extends HttpServlet {
  private static final long serialVersionUID = 1L;

  // allowed external and internal base URLs of the application
  private static URL externalUrl;
  /**
   * Stays null when the internal base URL string equals the external one.
   */
  private static URL internalUrl;
  
  /**
   * Volatile so the unlocked check in validateUrl sees the flag set inside
   * fetchAllowedConnections' lock.
   */
  private static volatile boolean urlsInitialized = false;
  
  // initialization lock for synchronizing access to the URLs
  private static Object initLock = new Object(); 

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	public void destroy() {
		super.destroy();
	}

	/**
	 * Process an HTTP GET request from a client. A logoff request destroys
	 * the session; any other request invokes the configured portlet and
	 * writes its results to the response.
	 * 
	 * @param request
	 *            the servlet request
	 * @param response
	 *            the servlet response
	 * @throws IOException
	 *             when output errors occur
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	  
		// Set before any writer is obtained, so the error text written in the catch below is also
		// sent as UTF-8.
		response.setContentType("text/html; charset=UTF-8");

		// Every Throwable, including the ServletExceptions thrown by internalDoGet and
		// validateUrl, ends in the catch below. The response status is not changed, so the client
		// gets the localized message as ordinary content.
		try {
		  // Determine if this is a logoff request
		  if (RemotePortletToolkitUtil.isLogoffRequest(request)) {
		    // Destroy the metadata session
		    logoff( request );
		    
		  }
		  // Execute request (or return to view mode) 
		  else {
		  	internalDoGet(request, response);
		  }

		} catch (Throwable t) {
			t.printStackTrace();
			PrintWriter out = response.getWriter();
			String msg = RB.getStringResource("portlet.cannot.be.displayed.txt");
			out.println(msg);
            out.flush();
		}
	}

	// Process request from this portlet or return to view mode
	private void internalDoGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// The timer is stopped in the finally block, so failed requests are timed too.
		MethodTimer mt = MethodTimer.startTimer(
				"JSR168ContainerServlet:internalDoGet", request);
		try {
			// get the configured portlet to display
			String resultStr = RB.getStringResource("no.portlet.invocation.results.returned.txt");
			HttpSession session = request.getSession(true);
			 // The listener is bound only when absent, so later requests in the same session keep
			 // the first one.
			 if(session.getAttribute(SessionListener.BIND_NAME) ==null)
			    {
			      SessionListener sessionListener = new SessionListener();
			      session.setAttribute(SessionListener.BIND_NAME, sessionListener);
			    }

			// Must run before getPortletRenderStateID, which reads the session handle and location
			// from the facade.
			initSessionFacade(request);
			PSPortletImpl pi = null;
			String portletTitle = null;
			// The same entity key drives both the metadata lookup below and the render state
			// lookup.
			String portletEntityKey = request.getParameter(Jsr168CommonStrings.REMOTE_PORTLET_ENTITY_KEY_PARAM);

			// Get portlet info from metadata
			try {
				portletTitle = request.getParameter(Jsr168CommonStrings.REMOTE_PORTLET_TITLE_PARAM);

				UserContextInterface userContext = (UserContextInterface)session.getAttribute("sasUserContext_s");
				MetadataInterface portlet = MetadataUtil.getObjectByEntityKey(
						userContext, portletEntityKey);

				pi = (PSPortletImpl) portlet.getRepositoryEntity();

				// Make sure we've got the latest metadata in case portlet name has changed
				if (portletTitle != null && !portletTitle.equals(pi.getName())) {
					portlet.refresh();
				}
				// The request's title only decides whether to refresh. The title used from here on
				// is always the metadata name.
				portletTitle = pi.getName();
			} catch (Exception e) {
				e.printStackTrace();
				throw new ServletException(e);
			}

			PortletInvoker invoker = PscRetrieveBeanUtil
					.getPortletInvoker(session.getServletContext());
			String mimeType = "text/html";
			
			List<InvocationResult> portletResults = null;
			InvocationResult result = null;
			
			// Retrieve the PortletRenderState object
			Long prsID = getPortletRenderStateID(portletEntityKey, request);
			List<Long> renderStateIds = new ArrayList<Long>();
			// The invoker takes lists, so a single render state and title are wrapped in
			// one-element lists, and result index 0 belongs to this portlet.
			Long renderStateId = new Long(prsID.longValue());
			renderStateIds.add(renderStateId);
			List<String> portletTitles = new ArrayList<String>();
			portletTitles.add(portletTitle);
			
			request.setAttribute(SingleThreadedInvokerImpl.IGNORE_MISSING_WINDOW_ID, "true");
			
			try {
				BackToUrlEncoder backToUrlEncoder = new BackToUrlEncoder();
				// Back URLs are decoded from the raw query string, and only the first is used. An
				// empty list makes get(0) throw, and doGet's catch reports it.
				List<String> backUrls = backToUrlEncoder.decodeBackToUrls(request.getQueryString());
				String backUrl = backUrls.get(0);
				
				
				// Validation precedes invocation, so a back URL outside the allowed hosts stops
				// the request before the portlet runs.
				validateUrl(backUrl);
				portletResults = invoker.invokePortlets(renderStateIds, portletTitles, request, response, backUrl, mimeType);
			} catch (InvocationException e) {
					throw new ServletException(e);
			} 

			if (!portletResults.isEmpty()) {
				result = portletResults.get(0);
			}
			
			if (result != null) {
				// The result is decoded with the request's character encoding.
				resultStr = result.getResultsAsString(request.getCharacterEncoding());
			}
			
			// Get the window to see if the portlet mode has changed
			// If the portlet modes have changed, re-render the portlet.
			PortletWindowFactory windowFactory = PscRetrieveBeanUtil.getPortletWindowFactory(session.getServletContext());
			PortletWindow window = null;
			try {
				window = windowFactory.getPortletWindow(request, renderStateId);
			} catch (PersistenceException e) {
				throw new ServletException(e);
			}
			
			String jsr168ActionVal = request.getParameter("sas.psc.action");
			// The re-render and title steps apply only when "sas.psc.action" equals "action",
			// ignoring case.
			if (jsr168ActionVal != null
					&& jsr168ActionVal.equalsIgnoreCase("action")) {
				// When the mode changed during the action, the body sent is a re-render string
				// rather than the portlet markup.
				if (window != null
						&& window.getPriorPortletMode() != window
								.getPortletMode()) {

					StringBuffer resultStrBuf = new StringBuffer();
					String initParam = getServletConfig().getInitParameter(
							Jsr168CommonStrings.REMOTE_PORTLET_RE_RENDER_PORTLETS);
					
					// Example: init parameter "a=1" and mode edit give "a=1&sas.psc.pm=edit". A
					// missing init parameter is appended as "null".
					resultStrBuf.append(initParam);
					resultStrBuf.append("&");
					resultStrBuf.append("sas.psc.pm");
					resultStrBuf.append("=");
					resultStrBuf.append(window.getPortletMode());
					resultStr = resultStrBuf.toString();

				}
				
				// Update the title
				if(result != null) {
					try {
					  String newTitle = result.getTitle();
					  // Metadata is written only when the portlet reports a non-empty title
					  // different from the current one.
					  updatePortletTitle(pi, portletTitle, newTitle);
					} catch (ServiceException e) {
						throw new ServletException(e);
					} catch (MdException e) {
						throw new ServletException(e);
					} catch (RemoteException e) {
						throw new ServletException(e);
					}
				}
				
				
			}		
			
			// Output is written before help mode is reset, so help content appears once and the
			// next request shows the prior mode.
			PrintWriter out = response.getWriter();
			out.println(resultStr);
            out.flush();

			// if the portlet is in help mode, set it back to the prior portlet
			// mode
			if (window != null
					&& window.getPortletMode() == PortletMode.HELP) {
				try {
					window.setPortletMode(window.getPriorPortletMode());
					// Setting the mode is followed by handing the window back to the factory.
					windowFactory.releasePortletWindow(window);
				} catch (PortletModeException e) {
					throw new ServletException(e);
				}
			}
		} finally {
			if (mt != null) {
				mt.stopTimer();
			}
		}
       
	  }
	  
      /**
       * Creates a facade only when the request has none. The new instance is not kept here, and
       * later code looks it up again through getSessionFacade.
       */
      private void initSessionFacade(HttpServletRequest request) {
        PPMSessionFacade sf = PPMSessionFacadeImpl.getSessionFacade(request);
        if(sf==null) {
          new PPMSessionFacadeImpl(request);
        }
      }

      private void updatePortletTitle(PSPortletImpl pi, String oldTitle,
			String newTitle) throws ServiceException, RemoteException,
			MdException {
		// Example: old "Sales", new "Sales Q2" sets the name and updates all metadata. A null or
		// empty new title changes nothing.
		if (newTitle != null && newTitle.length() > 0) {
			if (oldTitle == null || !oldTitle.equals(newTitle)) {
				pi.setName(newTitle);
				pi.updateMetadataAll();
			}
		}
	}
	
	/**
	 * Finds the PortletInstance whose entitykey matches, then queries its render state for the
	 * facade's location. If none exists, it creates one with window state 1 and mode 0 and stores
	 * it. It returns the stored state's ID. It throws ServletException when the instance is
	 * missing, a persistence call fails, or the update returns nothing.
	 */
	private Long getPortletRenderStateID(String portletEntityKey, HttpServletRequest request) throws ServletException {
		PortletRenderState prs = null;
		Long prsID = null;
		
		try {
			HttpSession session = request.getSession();
			PPMSessionFacade sf = PPMSessionFacadeImpl.getSessionFacade(request);
			UserContextInterface userContext = (UserContextInterface) session.getAttribute("sasUserContext_s");
			SessionHandle handle = sf.getPPMSessionHandle();
			PersistenceManager pm  =  PcRetrieveBeanUtil.getPersistenceManager(request);
			String location = sf.getLocation();
			
	    	// Retrieve PortletInstance by entity key
			List<Serializable> entityKeys = new ArrayList<Serializable>();
			// fetchByProperty takes a list of values, so the single key is wrapped. When several
			// instances match, the first is used.
			entityKeys.add(portletEntityKey);
			List<PortalDataInterface> values = new ArrayList<PortalDataInterface>();
			try {
				values = pm.fetchByProperty(userContext, handle, PortletInstance.class.getName(), "entitykey", entityKeys, true);
			} catch (PersistenceException e) {
				System.out.println(e.getCause());
				e.printStackTrace();
				throw new ServletException(e);
			}
			
			PortletInstance portletInstance = null;
			if (values != null && values.size() > 0) {
				portletInstance = (PortletInstance) values.get(0);
			}
			
			// The portlet instance must exist.
			if (portletInstance == null) {
				String msg = RB.getStringResource("could.not.find.portlet.by.entitykey.fmt.txt");
				throw new ServletException(MessageFormat.format(msg, portletEntityKey));
			}
			else {
				// Try to query the PortletRenderState.
				Map<Object,Object> queryParams = new HashMap<Object,Object>();
				// The render state is keyed by both portlet instance ID and location, so each
				// location gets its own state.
				queryParams.put("portletInstanceId", new Long(portletInstance.getId()));
				queryParams.put("location", location);
				List<PortalDataInterface> results = null;
				try {
					results = pm.executeNamedQuery(userContext, handle, "com.ralnoro.portal.data.model.FindPortletRenderStateByPortletInstanceId", queryParams, true);
				} catch (PersistenceException e) {
					System.out.println(e.getCause());
					e.printStackTrace();
					throw new ServletException(e);
				}
				if (results != null && results.size() > 0) {
					prs = (PortletRenderState) results.get(0);
				}
				
				// No PortletRenderState was found. Create one.
				if (prs == null) {
					List<PortletRenderState> updateList = new ArrayList<PortletRenderState>();
					try {
						prs = pm.newInstance(userContext, handle, PortletRenderState.class, true);
						prs.setLocation(location);
						prs.setPortletInstance(portletInstance);
						prs.setWindowState(1);
						prs.setMode(0);
						updateList.add(prs);
						// The update's returned list supplies the state whose ID is returned, not
						// the unsaved instance.
						results = pm.update(userContext, handle, updateList);
					} catch (PersistenceException e) {
						System.out.println(e.getCause());
						e.printStackTrace();
						throw new ServletException(e);
					}
					
					// The PortletRenderState must be created at this point
					if (results != null && results.size() > 0) {
						prs = (PortletRenderState) results.get(0);
					}

					else {
						String msg = RB.getStringResource("could.not.create.portletrenderstate.fmt.txt");
						throw new ServletException(MessageFormat.format(msg, portletEntityKey));
					}

				}
			}
			
			// The PortletRenderState ID must be found at this point
			if (prs != null) {
				prsID = prs.getId();
			}
			
		} catch (InvalidHandleException e) {
			throw new ServletException(e);
		} catch (StaleDataException e) {
			throw new ServletException(e);
		}
		
		return prsID;
	}
	
	 /**
	  * Destroys the metadata session unless a destroy is already pending. It ignores
	  * LockingException and logs other failures, then always invalidates the HTTP session.
	  */
	 private void logoff(HttpServletRequest request)
	  {
	    HttpSession session = request.getSession();
	    SessionContextInterface sessionContext =
	      (SessionContextInterface)session.getAttribute("com.ralnoro.services.session.SessionContextInterface");

	    // Destroy Metadata session
	    try
	    {
	      if( sessionContext!=null && sessionContext.isDestroyPending() == false )
	      {
	        sessionContext.destroy();
	      }
	    }
	    catch( Exception e ) {
	      // locking exceptions are ignored
	      if (e instanceof LockingException) {
	        // ignore
	      } else {
	        e.printStackTrace();
	      }
        
	    }

	    // Destroy HttpSession
	    session.invalidate();
	  }
	 
	/**
	 * Validates that the url passed in matches the allowed external or
	 * internal URL of the application.
	 * @param urlString The URL to test; if null, validation fails
	 */
	private void validateUrl(String urlString) throws MalformedURLException, ServletException {
		// A null URL skips every check and falls through to the failure at the end.
		if(urlString != null){
			try {
				URL url = new URL(urlString);
				
				// Lazy one-time load. fetchAllowedConnections checks the flag again under the
				// lock, so concurrent first calls assign the URLs once.
				if(!urlsInitialized) {
				  fetchAllowedConnections();
				}
				
				if (externalUrl != null && urlMatches(url, externalUrl)){
					return;
				}
				if (internalUrl != null && urlMatches(url, internalUrl)){
					return;
				}
				
				// Only logs. The method still falls through and rejects the URL.
				if (externalUrl == null && internalUrl == null) {
				  System.out.println("JSR168ContainerServlet: External and internal URLs were not initialized.");
				}
			} catch (MalformedURLException e) {
        System.out.println("JSR168ContainerServlet.fetchAllowedConnections() encountered malformed URL: " + e.getMessage());
				throw new ServletException(e);
			}
		}
		
		// The URL does not match an allowed connection or wasn't specified.
		String msg = RB.getStringResource("portlet.cannot.be.displayed.txt");
		// Reached only when the URL is null or matches neither base URL. The method never returns
		// normally from here.
		Exception e = new IllegalStateException(msg);
    e.printStackTrace();
    throw new ServletException(e);
	}
	
  // look up the external and internal base urls for the application named in the servlet context
  private void fetchAllowedConnections() throws MalformedURLException {
		
    // The application name comes from the servlet context init parameter "application-name".
    String applicationName = getServletContext().getInitParameter("application-name");
    String externalUrlStr = WipServicesFacade.getBaseExternalUrl(applicationName);
		System.out.println("External URL found: " + externalUrlStr);
    String internalUrlStr = WipServicesFacade.getBaseInternalUrl(applicationName);
		System.out.println("Internal URL found: " + internalUrlStr);

    synchronized(initLock) {
      // Strings are fetched outside the lock. If new URL throws, the flag stays false and the next
      // validation retries the whole load.
      if (!urlsInitialized) { // still false so long as no exception
        externalUrl = new URL(externalUrlStr);          
        // Identical strings leave internalUrl null, because the external check already covers that
        // address.
        if (!externalUrlStr.equals(internalUrlStr)) { 
          internalUrl = new URL(internalUrlStr);
        }
        urlsInitialized = true; // set this after initializing the URL's
      }
    }
  }
	
	/**
	 * URLs match when host, protocol and port agree, ignoring case. Paths and queries are not
	 * compared.
	 */
	private boolean urlMatches(URL url1, URL url2) {
		if(url1.getHost().equalsIgnoreCase(url2.getHost()))
		{
			int port1 = url1.getPort();
			int port2 = url2.getPort();
			
			if(port1 == port2 || (port1 == -1 && port2 == url1.getDefaultPort()) || (port1 == url2.getDefaultPort() && port2 == -1))
			{
				if (url1.getProtocol().equalsIgnoreCase(url2.getProtocol())) {
					return true;
				}
			}
		}
		
		return false;
	}

}
