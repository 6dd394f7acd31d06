/*
 * Shows system diagnostics as either an HTML or a Flex view, each picked by assigning the
 * inherited _forwardJsp field. Both views first store the logged-in user's names, the JVM version,
 * session start time, product expiry and site details in the portlet session. The HTML view then
 * adds admin status, user and system tables, server and service status, and software component
 * version tables from a DiagnosticsPortletService built for each render. The edit action saves
 * title and height preferences and returns to view mode.
 */
package com.ralnoro.portal.portletsJSR.diagnostics;

import com.ralnoro.portal.portlet.toolkit.preferences.PortletPreferencesManager;
import com.ralnoro.portal.portlet.toolkit.preferences.PreferencesException;
import com.ralnoro.portal.portlet.toolkit.session.PortletSessionFacade;
import com.ralnoro.portal.portlet.toolkit.session.impl.PortletSessionFacadeImpl;
import com.ralnoro.portal.portletsJSR.common.BasePortlet;
import com.ralnoro.portal.portletsJSR.services.DiagnosticsPortletService;
import com.ralnoro.portal.portletsJSR.services.flex.DiagnosticsPortletServiceFlex;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.validation.client.SASProduct;
import com.ralnoro.svcs.validation.client.SASSite;
import com.ralnoro.svcs.validation.client.SystemValidationServiceInterface;

import java.io.IOException;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.springframework.context.ApplicationContext;
import org.springframework.web.portlet.context.PortletApplicationContextUtils;

public class DiagnosticsPortlet extends BasePortlet {
	
	/**
	 * Stored in the session as the string "true" or "false", not as a Boolean.
	 */
	public static final String VERIFIED_ADMIN = "_verifiedAdmin";
	public static final String VERIFIED_CONTENT_ADMIN = "_verifiedContentAdmin";

	public static final String INFO_SITE_LICENSE = "sitelicense";
	public static final String INFO_SITE_NUMBER = "sitenumber";
	public static final String INFO_JVM_VERSION = "jvm_ver";

	public static final String PARAM_ACTION = "_action";

	public static final String ACTION_EDIT_OK = "edit_ok";
	public static final String ACTION_EDIT_CANCEL = "edit_cancel";

	/**
	 * Height used for the Flex view and edit pages, and saved when the edit form leaves the height
	 * blank.
	 */
	public static String DEFAULT_PORTLET_HEIGHT = "300";
	
	/** Session variables created in the view mode */
	/** User name for the logged in user */
	public static String SESS_USERNAME = "SESS_USERNAME";
	/** Display name for the logged in user */
	public static String SESS_USERDISPLAYNAME = "SESS_USERDISPLAYNAME";

	@Override
	public void init() throws PortletException {
		super.init();
	}
	
	@Override
	protected void doViewHTML(RenderRequest request, RenderResponse response) throws PortletException, IOException {
		try {
			// The common user and runtime attributes are set before the HTML-only data.
			doViewCommon(request, response);

			PortletSession ps = request.getPortletSession();
			PortletSessionFacade psf = PortletSessionFacadeImpl.getSessionFacade(request);
			ApplicationContext appContext = PortletApplicationContextUtils.getWebApplicationContext(ps.getPortletContext());
			UserContextInterface userContext = psf.getUserContext();
			DiagnosticsPortletService diagService = new DiagnosticsPortletServiceFlex(userContext, appContext, psf, request.getLocale());

			boolean isAdmin = diagService.isAdmin();
			ps.setAttribute(VERIFIED_ADMIN, isAdmin?"true":"false");

			// The service returns a two-element array: the user table at index 0 and the system
			// table at index 1.
			Object[] users = diagService.getUsers(true);
			Object userTable = users[0];
			ps.setAttribute("userTable", userTable);
			Object systemTable = users[1];
			ps.setAttribute("systemTable", systemTable);
			
			Object serverStatus = diagService.getServerStatus(true);		
			// Stored only when present, so a value from an earlier render stays in the session
			// otherwise.
			if (serverStatus != null)
			{
				ps.setAttribute("serverStatus", serverStatus);
			}
			Object servicesBeans = diagService.getAllBeanDetails();
			ps.setAttribute("serviceStatus", servicesBeans);

			//Software version information
			String[] swComponentNames = diagService.getSoftwareComponentNames();
			// Keys are built from names, for example component "Web" with section "Core" gives
			// "swComponentSections_Web" and "swComponentDetails_Web_Core".
			ps.setAttribute("swComponentNames", swComponentNames);
			for (int i=0;i<swComponentNames.length;i++)
			{
				String swComponentName = swComponentNames[i];
				String[] sections = diagService.getSoftwareComponentSections(swComponentName);
				ps.setAttribute("swComponentSections_"+swComponentName, sections);
				for (int j=0;j<sections.length;j++)
				{
					String sectionName = sections[j];
					String[][] details = diagService.getSoftwareComponentDetails(swComponentName, sectionName);
					ps.setAttribute("swComponentDetails_"+swComponentName+"_"+sectionName, details);
				}
			}
			
			_forwardJsp = _viewHTMLJsp;
		}
		catch (ServiceException se){
			throw new PortletException(se.getMessage(), se);
		}
	}
	
	@Override
	protected void doViewFlex(RenderRequest request, RenderResponse response) throws PortletException, IOException {
		try {
			doViewCommon(request, response);
			// The Flex view sets only the height and skips the data gathered for HTML.
			setPortletHeight(request, response, DEFAULT_PORTLET_HEIGHT);
			_forwardJsp = _viewFlexJsp;			
		}
		catch (ServiceException se){
			throw new PortletException(se.getMessage(), se);
		}
	}
	
	/**
	 * Sets the view mode session attributes shared by the HTML and Flex views:
	 * the logged in user's names and runtime environment information.
	 */
	private void doViewCommon(RenderRequest request, RenderResponse response) throws RemoteException, ServiceException {

		// With no session facade, both names are stored as null and runtime information is
		// skipped. If the person lookup fails, the names stay null but runtime information is
		// still gathered.
		PortletSession ps = request.getPortletSession();

		// Grab session facade bean
		PortletSessionFacade sessionFacade = PortletSessionFacadeImpl.getSessionFacade(request);

		String userName = null;
		String userDisplayName = null;
		if(sessionFacade != null) {
			// get User Context
			UserContextInterface userContext = sessionFacade.getUserContext();
			try{
				userDisplayName = userContext.getPerson().getDisplayName();
				userName = userContext.getPerson().getName();
			} catch (ServiceException se) {
				se.printStackTrace();
			}
			getRuntimeEnvironment(request, sessionFacade, userContext, ps);
		}
		
		ps.setAttribute(SESS_USERNAME, userName);
		ps.setAttribute(SESS_USERDISPLAYNAME, userDisplayName);
	}

	/**
	 * @param request
	 * @param sessionFacade
	 * @param userContext
	 * @param ps
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	private void getRuntimeEnvironment(RenderRequest request, PortletSessionFacade sessionFacade,
			UserContextInterface userContext, PortletSession ps)
			throws ServiceException, RemoteException {
		ApplicationContext appContext = PortletApplicationContextUtils.getWebApplicationContext(ps.getPortletContext());
		// The service is looked up by bean name from the Spring application context of this
		// portlet's context.
		SystemValidationServiceInterface systemValidationService = (SystemValidationServiceInterface)appContext.getBean("systemValidationService");
	
		// Store Java, product and site information

		Date startDate = new Date(ps.getCreationTime());
		// The reported start is the portlet session's creation time, formatted in the default
		// locale's date-time style.
		DateFormat df = SimpleDateFormat.getDateTimeInstance();
		String startDateStr = df.format(startDate);
		
		ps.setAttribute(INFO_JVM_VERSION, System.getProperty("java.version"));

		SASProduct prod = systemValidationService.getProductInformation("000");
		// The days until expiration are stored as a string.
		ps.setAttribute("base_sas_expires_in_days", (prod.getDaysTilExpiration()) + "");
		
		SASSite site = systemValidationService.getSiteInformation();
		ps.setAttribute("site_name", site.getName());
		// The site number is stored as an Integer, unlike the string-valued attributes around it.
		ps.setAttribute("site_num", Integer.valueOf(site.getNumber()));
		ps.setAttribute("startup_date", startDateStr);
	}
	
	@Override
	public void doEditHTML(RenderRequest request, RenderResponse response)
	throws PortletException {
		// Edit mode only selects the page; the form reads its values from the session.
		_forwardJsp = _editHTMLJsp;
	}
	
	@Override
	public void doEditFlex(RenderRequest request, RenderResponse response)
	throws PortletException {
		setPortletHeight(request, response, DEFAULT_PORTLET_HEIGHT);
		_forwardJsp = _editFlexJsp;
	}
	
	/**
	 * Handles the edit form. A null action leaves the mode unchanged.
	 */
	public void processAction(ActionRequest request,
	    ActionResponse response) throws PortletException {
		
		PortletSession portletSession = request.getPortletSession();

		String action = request.getParameter(PARAM_ACTION);
		
		if(action == null){
			// happens when view jsp is displayed: there is no value for
			// _action set in this case
			return;
		}
		else if(action.equals(ACTION_EDIT_OK)){
			
			PortletPreferencesManager prefs = new PortletPreferencesManager();
			try {
				// set title preference and portlet session attribute
				String portletTitle = request.getParameter(PREF_PORTLET_TITLE); 
				// A blank title is not saved, and the previous one stays.
				if(portletTitle != null && portletTitle.trim().length() > 0){
					prefs.setPortletTitle(request, portletTitle);
					portletSession.setAttribute(PREF_PORTLET_TITLE, portletTitle);
				}

				// set height preference and portlet session attribute
				String portletHeight = request.getParameter(PREF_PORTLET_HEIGHT);
				// A blank height falls back to "300" and is saved, so the stored height is never
				// empty.
				if(portletHeight == null || portletHeight.trim().length() == 0){
					portletHeight = DEFAULT_PORTLET_HEIGHT;
				}
				_prefs.setValue(request, PREF_PORTLET_HEIGHT, 
						portletHeight);
				portletSession.setAttribute(PREF_PORTLET_HEIGHT, 
						portletHeight);
			} catch (PreferencesException e) {
				throw new PortletException(e);
			}   
			
			response.setPortletMode(PortletMode.VIEW);
		}
		else if(action.equals(ACTION_EDIT_CANCEL)){
			response.setPortletMode(PortletMode.VIEW);
		}
		
		// Runs for every non-null action, so an unrecognized action also ends in view mode.
		response.setPortletMode(PortletMode.VIEW);
		
	}
	
}
