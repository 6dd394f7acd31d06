/*
 * Shows a dashboard from a remote web application and lets the user choose which dashboard to show
 * in edit mode. The portlet session holds all the state. Edit renders load saved preferences into
 * it, the folder browser updates the selected dashboard in it, and the UPDATE action copies
 * session and form values back to preferences. Each view render reloads preferences, builds a
 * single sign-on URL carrying dashboard, page, refresh and frame-size parameters, and stores it in
 * the session for the view JSP. The session flag "initializedFromPrefs" makes edit mode load
 * preferences only once until an action clears it.
 */
package com.ralnoro.portal.portletsJSR.dashboard;

import com.ralnoro.portal.plugins.util.BeanName;
import com.ralnoro.portal.portlet.toolkit.preferences.PortletPreferencesManager;
import com.ralnoro.portal.portlet.toolkit.preferences.PreferencesException;
import com.ralnoro.portal.portlet.toolkit.rfs.PortletRfsSession;
import com.ralnoro.portal.portlet.toolkit.services.BaseUrlLocator;
import com.ralnoro.portal.portlet.toolkit.session.PortletSessionFacade;
import com.ralnoro.portal.portlet.toolkit.session.impl.PortletSessionFacadeImpl;
import com.ralnoro.portal.portlet.toolkit.util.PortletRetrieveBeanUtil;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.user.UserContextInterface;

import java.io.IOException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.List;
import java.util.ResourceBundle;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

public class DashboardPortlet extends GenericPortlet {
	
	/**
	 * Used as both the session attribute key and the request parameter name for the title.
	 */
	public static String PREF_PORTLET_TITLE = "portletTitle";
	
	public static final String PARAM_DASHBOARD = "selectedDashboard";
	
	public static final String PARAM_WIDTH = "width";
	public static final String DEFAULT_WIDTH = "700";
	public static final String PARAM_HEIGHT = "height";
	public static final String DEFAULT_HEIGHT = "250";
	public static final String PARAM_REFRESH_INTERVAL = "autoRefreshInterval";
	public static final String DEFAULT_REFRESH_INTERVAL = "30";
	public static final int DEFAULT_REFRESH_INTERVAL_INT = 30;

	public static final String PARAM_BID_SSO_URL = "bidURL";
	
	public static final String FORM_ACTION = "FORM_ACTION";
	public static final String ACTION_UPDATE = "UPDATE";
	public static final String ACTION_RESET = "RESET";
	public static final String ACTION_CLEAR_SELECTION = "clear_selection";

	/**
	 * These are static, so every instance of this portlet shares one set of JSP paths, and each
	 * init call overwrites them.
	 */
	public static String _viewJsp;
	public static String _editJsp;
	public static String _helpJsp;
	public static String _errorJsp;
	
	/**
	 * Restricts the folder browser opened in doEdit to items of this type.
	 */
	private static String[] RFS_FILTER = {"Dashboard"};

	private PortletPreferencesManager prefs = null;
	
	public void init() {
		PortletConfig portletConfig = getPortletConfig();
		_viewJsp = portletConfig.getInitParameter("viewPage");
		_editJsp = portletConfig.getInitParameter("editPage");
		_helpJsp = portletConfig.getInitParameter("helpPage");
		_errorJsp = portletConfig.getInitParameter("errorPage");	
		
		// One preferences manager per portlet instance, shared by every request it serves.
		prefs = new PortletPreferencesManager();
	}

	/**
	 * Preferences are reloaded into the session before any attribute is read, so the view always
	 * reflects stored values rather than unsaved edits.
	 */
	protected void doView(RenderRequest request, RenderResponse response)
			throws PortletException, IOException {

		PortletSession ps = request.getPortletSession();
		
		String remoteWebappUrl = null;
		
		// get bean from portlet context
		BaseUrlLocator bul = (BaseUrlLocator) PortletRetrieveBeanUtil.getBean(
				BeanName.BASEURL_LOCATOR.getName(), request);
		
		// get base url for webapp, e.g., "http://myserver.example:8080"
		remoteWebappUrl = bul.getBaseUrlFromDirective("PortletDisplayDashboard")+"/Director?_directive=PortletDisplayDashboard";

		// Grab session facade bean
		PortletSessionFacade sessionFacade = PortletSessionFacadeImpl
				.getSessionFacade(request);

		// Generate BIObject web url
		remoteWebappUrl = ((PortletSessionFacadeImpl) sessionFacade)
				.getSSOUrl(remoteWebappUrl);
		
		/*
		 * Optional step to have the iframe display a linked dashboard
		 */
		
		// Set vars from prefs retrieved from prefs server
		setAttrsFromPrefs(request, false);
		
		// Check for non-null portal page parameter
		String portalPg = request.getParameter("portalPg");
		// Only the page parameter is encoded here; the dashboard is encoded as it is appended
		// below.
		if(portalPg != null)
			portalPg = URLEncoder.encode(portalPg, "UTF-8");
		
		// Get selected dashboard
		String dashboard = (String)ps.getAttribute(PARAM_DASHBOARD);
		
		// Add additional request parameters to generated BIObject URL
		remoteWebappUrl += "&dashboard="
				+ URLEncoder.encode(dashboard, "UTF-8");

		if (portalPg != null) {
			remoteWebappUrl += "&activePortalPage=" + portalPg;
		}
		
		String autoRefreshInterval = (String)ps.getAttribute(PARAM_REFRESH_INTERVAL);
		// An empty interval is omitted entirely, while "45" adds "&autoRefreshInterval=45".
		if(autoRefreshInterval != null && !autoRefreshInterval.equals("")) {
			remoteWebappUrl += "&autoRefreshInterval="+autoRefreshInterval;
		}

		String width = (String)ps.getAttribute(PARAM_WIDTH);
		// Falls back to "700" when no width is in the session, for example when reading
		// preferences threw before the width was stored.
		if(width == null) {
			width = DEFAULT_WIDTH;
		}
		remoteWebappUrl += "&frameWidth="+width;

		String height = (String)ps.getAttribute(PARAM_HEIGHT);
		if(height == null) {
			height = DEFAULT_HEIGHT;
		}
		remoteWebappUrl += "&frameHeight="+height;
		
		// Set bid SSO URL into the portlet session
		ps.setAttribute(PARAM_BID_SSO_URL, remoteWebappUrl);
		
		setPortletTitle(request, response);
		
		// Dispatch to view jsp
		PortletRequestDispatcher rd = getPortletContext()
		.getRequestDispatcher(_viewJsp);
		rd.include(request, response);
	}

	public void doHelp(RenderRequest request, RenderResponse response)
			throws IOException, PortletException {
		PortletRequestDispatcher rd = getPortletContext().getRequestDispatcher(
				_helpJsp);
		rd.include(request, response);
	}

	/**
	 * Called when the portlet is in edit mode. Dispatches rendering
	 * to the JSP that will display the dashboard options.
	 */
	public void doEdit(RenderRequest request, RenderResponse response)
			throws PortletException, IOException {
		
		// Edit-mode values live only in the session until the UPDATE action saves them.
		PortletSession ps = request.getPortletSession();
		
		// Retrieve saved settings from prefs server
		Object initializedFromPrefs = ps.getAttribute("initializedFromPrefs");
		
		// Preferences are loaded only on the first edit render after the flag is cleared, so later
		// edit renders such as folder navigation keep the user's unsaved choices.
		if(initializedFromPrefs == null) {
			setAttrsFromPrefs(request, true);
			setPortletTitle(request, response);
			ps.setAttribute("initializedFromPrefs", Boolean.TRUE);
		}
		
		// Grab listing of folders from the Repository
		PortletRfsSession.execute(request, response, RFS_FILTER, null);

		// Grab attribute from the PRS to load the last selected folder
		// if one is available.
		String rfsDashboard = (String) ps.getAttribute(PortletRfsSession.SELECTED_FOLDER_ITEM);
		// Maps the browser's item name back to a dashboard path, for example "Sales
		// (Transformation)" becomes "Sales (Dashboard)".
		if (rfsDashboard != null && rfsDashboard.trim().length() > 0) {
			ps.setAttribute(PARAM_DASHBOARD, rfsDashboard.replace("(Transformation)", "(Dashboard)"));
		}
		else {
			// With no folder selection the dashboard becomes "", so doView encodes an empty value.
			ps.setAttribute(PARAM_DASHBOARD, "");
		}
		
		// Dispatch to edit JSP
		PortletRequestDispatcher rd =
			getPortletContext().getRequestDispatcher(_editJsp);
		rd.include(request,response);
	}
	
	/** set preference-derived values into session
	 * @param request
	 */
	private void setAttrsFromPrefs(RenderRequest request, boolean isEditing) {
		// Copies stored dashboard, size and refresh preferences into session attributes. When
		// editing, it also drops a stored dashboard that no repository can resolve.
		PortletSession ps = request.getPortletSession();
		
		try {
			String dashboard = prefs.getValue(request, PARAM_DASHBOARD);
			
			// A missing preference becomes "" and skips the repository check.
			if(dashboard == null) {
				dashboard = "";
			}
			else if(isEditing){
				try {
					// Grab session facade bean
					PortletSessionFacade sessionFacade = PortletSessionFacadeImpl
					.getSessionFacade(request);
					// get User Context
					UserContextInterface uc = sessionFacade.getUserContext();
					List<?> repositories = uc.getRepositories();
					
					// With no repositories at all, the check is skipped and the stored path is
					// kept.
					if (repositories != null && repositories.size() > 0) {
						boolean isFound = false;
						for (int i=0; i<repositories.size(); i++) {
							RepositoryInterface ri = (RepositoryInterface)repositories.get(i);
							// Only OMI repositories are searched. The first one that resolves the
							// path ends the loop, and a lookup that throws counts as not found in
							// that repository.
							if (ri instanceof OMIRepositoryInterface) {
								try {
									MetadataInterface mi = ri.getObjectByPath(new PathUrl(dashboard));
									if (mi != null) {
										isFound = true;
										break;
									}
								}
								// swallow error finding object in this specific repository
								catch (Exception ie) {}
							}
						}
						// Not found in any OMI repository, so the path is discarded and the
						// session selection is removed below.
						if (!isFound) {
							dashboard = null;
						}
					}
				}
				// swallow error obtaining repository list
				catch (RemoteException re) {
					// A failure listing repositories is treated the same as not finding the
					// dashboard.
					dashboard = null;
				}
			}
			
			if(dashboard != null) {
				ps.setAttribute(PARAM_DASHBOARD, dashboard);
				// Preselects the folder browser item, for example "Sales (Dashboard)" becomes
				// "Sales (Transformation)".
				String rfsDashboard = dashboard.replace("(Dashboard)", "(Transformation)");
				ps.setAttribute(PortletRfsSession.SELECTED_FOLDER_ITEM, rfsDashboard);
			}
			else {
				if(ps.getAttribute(PARAM_DASHBOARD) != null) {
					ps.removeAttribute(PARAM_DASHBOARD);
					ps.removeAttribute(PortletRfsSession.SELECTED_FOLDER_ITEM);
				}
			}
			
			String width = prefs.getValue(request, PARAM_WIDTH);
			// A missing, negative or non-numeric width falls back to "700".
			width = validateNumeric(width, DEFAULT_WIDTH, 0);
			ps.setAttribute(PARAM_WIDTH, width);
			
			String height = prefs.getValue(request, PARAM_HEIGHT);
			height = validateNumeric(height, DEFAULT_HEIGHT, 0);
			ps.setAttribute(PARAM_HEIGHT, height);
			
			String autoRefreshInterval = prefs.getValue(request, PARAM_REFRESH_INTERVAL);
			// A null or empty interval is stored as is, so doView omits it. Otherwise a value
			// below 30, such as "10", becomes "30".
			if(autoRefreshInterval != null && autoRefreshInterval.length()>0) {
				autoRefreshInterval = validateNumeric(prefs.getValue(request, PARAM_REFRESH_INTERVAL), DEFAULT_REFRESH_INTERVAL, DEFAULT_REFRESH_INTERVAL_INT);
			}
			ps.setAttribute(PARAM_REFRESH_INTERVAL, autoRefreshInterval);
			
		} catch (PreferencesException e) {
			// A failure stops the remaining steps, so the attributes not yet written keep their
			// earlier session values.
			e.printStackTrace();
		}
		
	}

	
	public void processAction(ActionRequest request,
			ActionResponse response) throws PortletException {

		// Applies the edit form. UPDATE saves the values; any other action either clears the
		// selection or abandons the edits.
		PortletSession ps = request.getPortletSession();

		/**
		 * By default we will set the portlet mode to "VIEW" mode once
		 * the form action has been processed.
		 */
		String action = request.getParameter(FORM_ACTION);

		if (action != null) {
			if (action.equals(ACTION_UPDATE)) {

				// The dashboard comes from the session, where doEdit placed the folder browser's
				// selection, not from the form.
				String dashboardPath = (String)ps.getAttribute(PARAM_DASHBOARD);
				ps.setAttribute(PARAM_DASHBOARD, dashboardPath);

				// With no minimum, only negative or unparsable values fall back, so "0" is
				// accepted.
				String width = validateNumeric(request.getParameter(PARAM_WIDTH), DEFAULT_WIDTH, null);
				ps.setAttribute(PARAM_WIDTH, width);

				String height = validateNumeric(request.getParameter(PARAM_HEIGHT), DEFAULT_HEIGHT, null);
				ps.setAttribute(PARAM_HEIGHT, height);
				
				String autoRefreshInterval = request.getParameter(PARAM_REFRESH_INTERVAL);
				// A missing parameter becomes "", which disables refresh in doView.
				// Whitespace-only input is kept untrimmed, and "5" or "abc" becomes "30".
				if(autoRefreshInterval == null) {
					autoRefreshInterval = "";
				}
				else if(autoRefreshInterval.trim().length()>0){
					autoRefreshInterval = validateNumeric(request.getParameter(PARAM_REFRESH_INTERVAL), DEFAULT_REFRESH_INTERVAL, DEFAULT_REFRESH_INTERVAL_INT);
				}
				ps.setAttribute(PARAM_REFRESH_INTERVAL, autoRefreshInterval);
				
				String portletTitle = request.getParameter(PREF_PORTLET_TITLE);
				if(portletTitle != null && portletTitle.trim().length() > 0) {
					ps.setAttribute(PREF_PORTLET_TITLE, portletTitle);
				}
				
				try {
					// The session is already updated when these writes run, so a failure here
					// leaves the session changed but the preferences not.
					prefs.setValue(request, PARAM_DASHBOARD, dashboardPath);
					prefs.setValue(request, PARAM_WIDTH, width);
					prefs.setValue(request, PARAM_HEIGHT, height);
					prefs.setValue(request, PARAM_REFRESH_INTERVAL, autoRefreshInterval);
					if(portletTitle != null && portletTitle.trim().length() > 0) {
						prefs.setPortletTitle(request, portletTitle);
					}
					// Persists the folder browser's current location along with the other
					// preferences.
					PortletRfsSession.storeFolderPreference(request);
				} catch (PreferencesException e) {
					throw new PortletException(e);
				}
				
				ps.removeAttribute("initializedFromPrefs"); // trigger reset of values when going back into edit mode
				
				response.setPortletMode(PortletMode.VIEW);

			}
			else if (action.equals(ACTION_CLEAR_SELECTION)) {
				// Stays in edit mode without clearing "initializedFromPrefs". The next doEdit
				// therefore skips reloading preferences and, finding no folder item, sets the
				// dashboard to "".
				ps.removeAttribute(PARAM_DASHBOARD);
				ps.removeAttribute(PortletRfsSession.SELECTED_FOLDER_ITEM);
				
				response.setPortletMode(PortletMode.EDIT);
				
			} else {
				// Any other action, including RESET, saves nothing. Clearing the flag makes the
				// next edit render reload the stored preferences.
				ps.removeAttribute("initializedFromPrefs"); // trigger reset of values when going back into edit mode
				response.setPortletMode(PortletMode.VIEW);
			}
		}
	}
	
	
	/**
	 * Store the portlet title from preferences in the session and set it
	 * on the response if it is not empty.
	 * 
	 * @param request
	 * @param response
	 */
	public void setPortletTitle(RenderRequest request, RenderResponse response) {
		// The title is stored in the session even when null or empty, but is set on the response
		// only when non-empty.
		PortletSession ps = request.getPortletSession();
		String portletTitle = getTitle(request);
		ps.setAttribute(PREF_PORTLET_TITLE, portletTitle);
		if(portletTitle != null && !portletTitle.equals(""))
			response.setTitle(portletTitle);
	}

	/**
	 * @param request
	 * @return portlet view title
	 */
	protected String getTitle(RenderRequest request) {
		// The bundle's "javax.portlet.title" serves as the default when no title preference
		// exists, and is returned unchanged if reading preferences fails.
		ResourceBundle rb = getPortletConfig().getResourceBundle(request.getLocale());

		String portletTitle = rb.getString("javax.portlet.title");
		
		try {				
			portletTitle = prefs.getPortletTitle(request, rb.getString("javax.portlet.title"));
		} catch (PreferencesException e) {
			e.printStackTrace();
		}
		return portletTitle;
	}
	
	/**
	 * Returns the input string unchanged when it parses to a value at or above the limits. For
	 * example ("-5","700",0) gives "700", ("15","30",30) gives "30", and " 40" or a number too
	 * large for int gives the default because parseInt rejects it.
	 */
	private String validateNumeric(String value, String defaultValue, Integer minValue) {
		try {
			int intValue = Integer.parseInt(value);
			if(intValue < 0) {
				value = defaultValue;
			}
			else if(minValue != null && intValue < minValue){
				value = defaultValue;
			}
		} catch (NumberFormatException e) {
			value = defaultValue;
		}
		return value;
	}

}
