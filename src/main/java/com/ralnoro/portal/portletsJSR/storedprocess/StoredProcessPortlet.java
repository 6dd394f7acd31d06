package com.ralnoro.portal.portletsJSR.storedprocess;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.datatypes.BaseDateType;
import com.ralnoro.datatypes.CollectionType;
import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.DateRangeType;
import com.ralnoro.portal.data.model.metadata.util.PortalPathUrl;
import com.ralnoro.portal.plugins.util.BeanName;
import com.ralnoro.portal.portlet.toolkit.iframe.IFramePortletActionInvoker;
import com.ralnoro.portal.portlet.toolkit.iframe.IFrameUrlGenerator;
import com.ralnoro.portal.portlet.toolkit.preferences.PortletPreferencesManager;
import com.ralnoro.portal.portlet.toolkit.preferences.PreferencesException;
import com.ralnoro.portal.portlet.toolkit.rfs.PortletRfsSession;
import com.ralnoro.portal.portlet.toolkit.services.BaseUrlLocator;
import com.ralnoro.portal.portlet.toolkit.session.PortletSessionFacade;
import com.ralnoro.portal.portlet.toolkit.session.impl.PortletSessionFacadeImpl;
import com.ralnoro.portal.portlet.toolkit.util.PortletRetrieveBeanUtil;
import com.ralnoro.portal.portletsJSR.common.BasePortlet;
import com.ralnoro.preferences.SASProfileInterface;
import com.ralnoro.prompts.DataProviderInterface;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.components.webapp.visuals.PromptPropertiesPanel;
import com.ralnoro.prompts.components.webapp.visuals.model.DefaultPromptPropertiesPanelModel;
import com.ralnoro.prompts.definitions.MutablePromptDefinitionInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.valueprovider.dynamic.DataProvider;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.logging.LoggerInterface;
import com.ralnoro.services.storedprocess.StoredProcess2Interface;
import com.ralnoro.services.storedprocess.metadata.StoredProcessInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletSession;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * Portlet that runs a stored process and shows its output in nested iframes. Edit mode stores the
 * chosen stored process, portlet height and prompt values as portlet preferences. Per-view state
 * lives in the portlet session, keyed with the response namespace.
 */
public final class StoredProcessPortlet extends BasePortlet

{
    /**
     * True only when the system property is set to "true", ignoring case. An absent property gives
     * false.
     */
    private static Boolean USE_INTERNAL_URL = Boolean.valueOf(System.getProperty("sas.retry.internal.url")); 
    
	/**
	 * The four page paths below come from init parameters in init() and are shared by every
	 * instance of this class.
	 */
	private static String errorJSP = null;
	private static String imgViewerAction = null;
	private static String frameViewerAction = null;
	
	private static String stpViewerAction = null;
	// suffix appended to the response namespace to build the session key
	// of the prompt properties panel
	private final static String promptsSubString = "PROMPT";

	public static final String PARAM_ACTION = "_action";
	public static final String PARAM_DIRECTION = "direction";
	public static final String ACTION_EDIT_OK  = "edit_ok";
	public static final String ACTION_EDIT_CANCEL  = "edit_cancel";
	public static final String ACTION_CLEAR_SELECTION  = "clear_selection";
	public static final String ACTION_NAVIGATE  = "navigate";

	public static final String ACTION_NAVIGATE_VALUE_HOME = "home";
	public static final String ACTION_NAVIGATE_VALUE_BACK = "back";
	public static final String ACTION_NAVIGATE_VALUE_FORWARD = "forward";
	public static final String ACTION_NAVIGATE_VALUE_REFRESH = "refresh";
	
	public static final String ATTRIBUTE_STP_BASE_URL = "STPbaseUrl";
	public static final String ATTRIBUTE_PORTLET_BASE_URL = "PortletbaseUrl";
	public static final String ATTRIBUTE_STP_URL = "remoteContentURL";
	public static final String ATTRIBUTE_IMG_REPLACEMENT_URL = "imgReplacementURL";
	public static final String ATTRIBUTE_FRAME_REPLACEMENT_URL = "frameReplacementURL";
	public static final String ATTRIBUTE_STP_VIEWER_URL = "STPViewerURL";
	// Streamer Key
	public static final String ATTRIBUTE_STREAMER_KEY = "streamerKey";
	public static final String ATTRIBUTE_TOP_FRAME_NAME = "STPTopFrameName";
	public static final String ATTRIBUTE_STP_FRAME_NAME = "STPContentFrameName";
	// the passed in height of the portlet
	public static final String ATTRIBUTE_PORTLET_HEIGHT = "STPPortletHeight";
	
	public static final String ATTRIBUTE_HOME_URL = "STPNavHomeURL";
	public static final String ATTRIBUTE_BACK_URL = "STPNavBackURL";
	public static final String ATTRIBUTE_FORWARD_URL = "STPNavForwardURL";
	public static final String ATTRIBUTE_REFRESH_URL = "STPNavRefreshURL";
	public static final String ATTRIBUTE_RESOURCE_BUNDLE = "STPResourceBundle";
	public static final String ATTRIBUTE_PREVIOUS_STP_SBIP = "PreviousStpSBIP";

	public static final String ERROR_MESSAGE_KEY = "error.message.key";

	public static final String PROMPTS_KEY = "PROMPTS_KEY";
	public static final String CONTENT_CACHE = "CONTENT_CACHE";
	public static final String NAVIGATION_BAR = "NAVIGATION_BAR";
	public static final String PROMPT_VALUES = "PROMPT_VALUES";
	public static final String PROMPT_DEFINITIONS = "PROMPT_DEFINITIONS";
	public static final String INITIAL_PROMPT_VALUES = "INITIAL_PROMPT_VALUES";


	// preferences names and values
	public static final String PREF_PORTLET_TITLE = "PREF_PORTLET_TITLE";
	public static final String PREF_PROMPT_NAMES="promptNames";
	public static final String PREF_PROMPT_PREFIX="prompt_";
	// the passed in height of the portlet
	public static final String PREF_STP_PORTLET_HEIGHT = PREF_PORTLET_HEIGHT;
	// the selected folder
	public static final String PREF_SELECTED_FOLDER = "SelectedFolder";
	/**
	 * "0" stands for "no fixed height". getPortletHeight turns it into null, so callers treat null
	 * as "use the default sizing".
	 */
	public static final String DEFAULT_PORTLET_HEIGHT = "0";

	@Override
	public void init () throws PortletException
	{
		// The superclass must initialise first so that getPortletConfig() returns the config read
		// below.
		super.init();
		PortletConfig config = getPortletConfig();
		errorJSP = config.getInitParameter("errorPage");
		imgViewerAction = config.getInitParameter("imgViewerPage");
		frameViewerAction = config.getInitParameter("frameViewerPage");
		stpViewerAction = config.getInitParameter("stpViewerPage");
	}

     /**
      * Handles the edit OK, cancel and clear-selection actions and the navigation-bar actions. A
      * request without an action, without namespaceKeyPrefix or without a session facade is
      * ignored silently.
      */
     public void processAction(ActionRequest request, ActionResponse response) throws PortletException {
    	 
    	// what to do?
    	String action = request.getParameter(PARAM_ACTION);
    	if (action==null) return;
    	// where?
     	String namespacePrefix = request.getParameter("namespaceKeyPrefix");
        // namespaceKeyPrefix is the render namespace added by getActionURL and getNavigationURL.
        // Without it the namespaced session attributes cannot be found.
        if (namespacePrefix == null){
    		return;
    	}
        boolean useHTML = false;
        PortletSessionFacade sessionFacade= PortletSessionFacadeImpl.getSessionFacade(request);
        if (sessionFacade == null)
	  {
	      return;
	  }
        try{
      	    UserContextInterface userContext = sessionFacade.getUserContext();
      	    SASProfileInterface sasProfile = (SASProfileInterface) userContext.getProfile().getProfile("SAS");
      	    // The profile decides between HTML and Flex editing. This changes where prompt data is
      	    // read from and whether folder choices are kept.
      	    useHTML = sessionFacade.useHTMLforPortletRendering_EditMode_StoredProcess(sasProfile);
      	}
     	 catch (ServiceException se){

     		 throw new PortletException(se);
     	 }catch(RemoteException se){
     		 throw new PortletException(se);
     	 }
    	PortletSession portletSession = request.getPortletSession();
    	
    	// if we're clicking OK on the edit page, then save off the parms and return.
    	if (action.equals(ACTION_EDIT_OK)){
    		// Saves the edit form into preferences and the session, then drops cached navigation,
    		// content and prompt state so the next view renders again.
    		PortletPreferencesManager prefs = new PortletPreferencesManager();
    		try{
       			// get and save the portlet name
    			String portletTitle = request.getParameter(PREF_PORTLET_TITLE);
    			// A blank title is ignored, so the earlier title stays.
    			if(portletTitle != null && portletTitle.trim().length() > 0){
    				prefs.setPortletTitle(request, portletTitle);
    				portletSession.setAttribute(PREF_PORTLET_TITLE, portletTitle);
    			}
    			// get and save the portlet height
    			String portletHeight = request.getParameter(PREF_STP_PORTLET_HEIGHT);
                // A missing or blank height is stored as "0", meaning no fixed height.
                if (portletHeight == null || portletHeight.trim().length()==0){
                	portletHeight = DEFAULT_PORTLET_HEIGHT;
                }
                prefs.setValue(request, PREF_STP_PORTLET_HEIGHT, portletHeight);
                // The session copy is what getPortletHeight reads first. Without it the old height
                // would keep being used.
                portletSession.setAttribute(PREF_STP_PORTLET_HEIGHT, portletHeight);
               /* If HTML is being used, then do not store folders */
               if(!useHTML)
               {	   
            	   String selectedFolder = request.getParameter(PREF_SELECTED_FOLDER);
            	   if(selectedFolder != null && selectedFolder.trim().length()>0)
            	   {
            		   portletSession.setAttribute(PortletRfsSession.SELECTED_FOLDER, selectedFolder);
            	   }
                   String selectedFolderItem = request.getParameter(PortletRfsSession.SELECTED_FOLDER_ITEM);
                   
                   if (selectedFolderItem==null){
            		selectedFolderItem = "";
                   }
                   portletSession.setAttribute(PortletRfsSession.SELECTED_FOLDER_ITEM, selectedFolderItem);
                   // An empty item means no stored process is selected, so prompts from the
                   // previous one are dropped.
                   if (selectedFolderItem.equals("")){
            		// prompts could change if a completely different stored process is specified
                	clearPrompts(portletSession);
                   }
               }
               PortletRfsSession.storeFolderPreference(request);
                // get and save the prompts  STP instance cache
                PromptDefinitionInterface[] promptDefs = null;
               
                // HTML editing keeps prompt data under plain session keys, set by setupPrompts.
                // Flex editing keeps it under keys prefixed with the namespace.
                if(useHTML)
	               promptDefs = (PromptDefinitionInterface[])portletSession.getAttribute(PROMPT_DEFINITIONS);
                else
	               promptDefs = (PromptDefinitionInterface[])STPHelper.getAttrWithNamespace(portletSession, namespacePrefix, PROMPT_DEFINITIONS);
                List<String> promptNames = null;
                // With no prompt definitions, the stored prompt names and values are left
                // unchanged.
                if (promptDefs != null){
                	PromptValuesInterface promptValues = null;
                    if(useHTML)
                    	promptValues = (PromptValuesInterface )portletSession.getAttribute(PROMPT_VALUES);
                    else
                    	promptValues = (PromptValuesInterface )STPHelper.getAttrWithNamespace(portletSession, namespacePrefix, PROMPT_VALUES);
                    
                	promptNames = new ArrayList <String>();
                	Locale locale = Locale.US; // todo: need to know about the proper locale to use
                	// Fixed prompts are skipped, so PREF_PROMPT_NAMES lists only prompts the user
                	// can set. doView and doEditFlex add exactly these names to the URL.
                	for (int j=0;j<promptDefs.length;j++){
						PromptDefinitionInterface currentPrompt = promptDefs[j];
						// get properties for non-fixed prompts. Fixed prompts don't have values.
						if (!(currentPrompt.isFixed())) {
							String promptName = currentPrompt.getPromptName();
							promptNames.add(promptName);
							// Set the prompt names in JSR 168 preferences
							// Set the prompt values in JSR 168 preferences
							// have to get object here and then cast to string,
							// since some types return objects
							String value = null;
							try {
								Object obj = promptValues.getPromptValue(currentPrompt);
								DataTypeInterface curPromptDataType = currentPrompt
										.getPromptDataType();
								// Collection, date and date-range types are stored as
								// locale-formatted text using Locale.US. All other types use their
								// persistence string. setupPrompts reads the value back with the
								// persisted-string form first and the locale form as a fallback.
								if (curPromptDataType instanceof CollectionType
										|| curPromptDataType instanceof BaseDateType
										|| curPromptDataType instanceof DateRangeType) {
									value = curPromptDataType.getValueAsString(
											obj, locale);
								} else {
									value = curPromptDataType
											.getPersistanceString(obj);
								}
							} catch (Exception e) {
								// If a value cannot be converted, null is stored under
								// prompt_<name>. doView and doEditFlex then leave that prompt out
								// of the URL.
								value = null;
							}
							// Each value goes under "prompt_" plus the prompt name. For example,
							// prompt "Region" is stored as "prompt_Region".
							prefs.setValue(request, PREF_PROMPT_PREFIX+promptName, value);
						}
					}
                	// save out the list of prompt names
                	String[] promptNamesArray = promptNames.toArray(new String[promptNames.size()]);
    				// The names list is written after the values, so it only names prompts whose
    				// value key was just set.
    				prefs.setValues(request, PREF_PROMPT_NAMES, promptNamesArray);
                }
            } catch (PreferencesException e) {
                throw new PortletException(e);
            }
          
            // Drops the navigation history and cached output for this namespace. The next doView
            // builds a new NavigationBar and fetches fresh content.
            STPHelper.removeAttrWithNamespace(portletSession, namespacePrefix, NAVIGATION_BAR);
            STPHelper.removeAttrWithNamespace(portletSession, namespacePrefix, CONTENT_CACHE);
            clearPrompts(portletSession);
			// back to the portlet page
			response.setPortletMode(PortletMode.VIEW);
    	}
		
    	else if (action.equals(ACTION_EDIT_CANCEL)){
    		// back to the portlet page
    		if (!useHTML) {
    			// If HTML is used, do not delete the path from the session.
    			portletSession.removeAttribute(PortletRfsSession.SELECTED_FOLDER);			
    		}
    		// Unlike OK, cancel drops the selected item from the session. The next view then
    		// reloads it from preferences through getSelectedUrl.
    		portletSession.removeAttribute(PortletRfsSession.SELECTED_FOLDER_ITEM);			
    		clearPrompts(portletSession);			
			response.setPortletMode(PortletMode.VIEW);
    	}
    	else if (action.equals(ACTION_NAVIGATE)) {
			// the namespace comes from the view page
      	    NavigationBar navBar = (NavigationBar)STPHelper.getAttrWithNamespace(portletSession, namespacePrefix, NAVIGATION_BAR);
      	    // No navigation bar exists until doView has run for this namespace, so the action is
      	    // ignored.
      	    if (navBar==null){
      	    	// this is likely if you switched from one stored process to another that had parameters.
      	    	return;
      	    }
    		String navAction = request.getParameter(PARAM_DIRECTION);
    		// PARAM_DIRECTION is set by every URL from getNavigationURL. An unknown value does
    		// nothing.
    		if (navAction.equals(ACTION_NAVIGATE_VALUE_FORWARD)) {
       			navBar.navigateForward();
    		}
       		else if (navAction.equals(ACTION_NAVIGATE_VALUE_BACK)) {
       			navBar.navigateBackward();
       		}
       		else if (navAction.equals(ACTION_NAVIGATE_VALUE_HOME)) {
       			navBar.navigateHome();
       		}    		
       		else if (navAction.equals(ACTION_NAVIGATE_VALUE_REFRESH)) {
       			// The cached output is removed before reset, so refresh fetches the content again
       			// instead of replaying the cache.
       			STPHelper.removeAttrWithNamespace(portletSession, namespacePrefix, CONTENT_CACHE);
       			navBar.reset(); 
       		}
    	}
    	else if (action.equals(ACTION_CLEAR_SELECTION)){
    		// clear selections, but stay on the edit page
    		if (!useHTML) {
    			// If HTML is used, do not delete the path from the session.
    			portletSession.removeAttribute(PortletRfsSession.SELECTED_FOLDER);			
    		}
    		portletSession.removeAttribute(PortletRfsSession.SELECTED_FOLDER_ITEM);
    		clearPrompts(portletSession);
			// Stays in edit mode so the user can pick another stored process.
			response.setPortletMode(PortletMode.EDIT);
       	}
    }

	/**
	 * The prompt panel is stored in application scope under a key that is kept in portlet scope by
	 * PROMPTS_KEY. The key must be read first to find the panel. Values and definitions live in
	 * portlet scope.
	 */
	private void clearPrompts(PortletSession portletSession) {
		String entityKey = (String)portletSession.getAttribute(PROMPTS_KEY);
		if (entityKey != null) {
			portletSession.removeAttribute(entityKey, PortletSession.APPLICATION_SCOPE);
		}
		portletSession.removeAttribute(PROMPT_VALUES);
		portletSession.removeAttribute(PROMPT_DEFINITIONS);
	}

	

	/*
	 * Display an error page on the portlet.
	 */
	@Override
	public void doError(RenderRequest request, RenderResponse response,
			String errorKey) throws PortletException, IOException {
		PortletSessionFacade sf = PortletSessionFacadeImpl.getSessionFacade(request);
		LoggerInterface logger = sf.getUserLogger();
		logger.debug("Forwarding to error page with errorKey="+errorKey, this.getClass().getName());
		request.setAttribute(ERROR_MESSAGE_KEY, errorKey);
		
		// errorJSP comes from the "errorPage" init parameter. The page reads the message key from
		// the request attribute set above.
		PortletRequestDispatcher rd = getPortletContext().getRequestDispatcher(errorJSP);
		rd.include(request, response);
	}
	
	public void doViewFlex(RenderRequest  request, RenderResponse response)
	throws PortletException, IOException {
		throw new PortletException("this method should never be called!");
	}	

	public void doViewHTML(RenderRequest  request, RenderResponse response)
	throws PortletException, IOException {
		throw new PortletException("this method should never be called!");

	}	

	/**
	 * Builds the stored-process URL and the namespaced session attributes that the view JSP reads.
	 * It then writes an outer iframe that loads that JSP and resizes itself.
	 */
	public void doView(RenderRequest request, RenderResponse response)
			throws PortletException, IOException {

		PortletSessionFacade sf = PortletSessionFacadeImpl.getSessionFacade(request);
		PortletSession portletSession = request.getPortletSession();
		LoggerInterface logger = sf.getUserLogger();

		PortletPreferencesManager prefs = new PortletPreferencesManager();

		setPortletTitle(request, response);
		
		// make base url available globally to code
		setPortletBaseUrl(request, response);
		//the encoding for prompt strings to be added to the URL
		String promptEncoding = sf.getStpPromptEncoding();
		String stpSbipUrl = getSelectedUrl(request);
		// Without a selected stored process, in the session or in preferences, only the error page
		// is shown.
		if (stpSbipUrl == null || stpSbipUrl.equals("")) {
			doError(request, response, "error.nourl.txt");
		} else {
			logger.debug("Path=" + stpSbipUrl, this.getClass().getName());

			NavigationBar navBar = (NavigationBar)STPHelper.getAttrWithNamespace(portletSession, response.getNamespace(), NAVIGATION_BAR);
			// A single NavigationBar per namespace keeps history across renders. It is removed by
			// edit OK and refresh.
			if (navBar==null)
			{
				navBar = new NavigationBar();
				navBar.setImagePath(getPortletBaseUrl(request)+"/images/");
				STPHelper.setAttrWithNamespace(portletSession, response.getNamespace(), NAVIGATION_BAR, navBar);
			}
			
			String stpBaseUrl = getStpSSOUrl(request);
			String stpUrl = null;
			// a replay request reuses the stored process output cached under the sessionid
			String program = request.getParameter("_program");
			// A request with "_program=replay" rebuilds only the replay URL from _sessionid and
			// _entry, without prompts. If _program has any other value, stpUrl stays null.
			if (program != null){
				if (program.equals("replay")){
					String entry = request.getParameter("_entry");
					String sessionid = request.getParameter("_sessionid");
					// now recreate the URL which we use to replay.
					// we don't need to pick up any prompts
					stpUrl = STPHelper.addParam(stpBaseUrl,"_sessionid", URLEncoder.encode(sessionid,"UTF-8"));
					stpUrl = STPHelper.addParam(stpUrl,"_program", "replay");
					stpUrl = STPHelper.addParam(stpUrl,"_entry", URLEncoder.encode(entry, "UTF-8"));
					
				}
			} else {
			    // _baseurl points the stored process's generated image links back to the image
			    // viewer action of this portlet.
			    stpUrl = STPHelper.addParam(stpBaseUrl, "_program", URLEncoder.encode(stpSbipUrl, "UTF-8"));
			    stpUrl = STPHelper.addParam(stpUrl, "_baseurl", URLEncoder.encode(getActionURL(request, response, imgViewerAction), "UTF-8" ));
			    					
				// get and load the prompt names from preferences and add them to the url
				// first, get the prompt names from the preferences
				String[] promptNames=null;
				try {
					promptNames = prefs.getValues(request, PREF_PROMPT_NAMES);
				} catch (PreferencesException e) {
					logger.warn("couldn't get prompt names from preferences", this.getClass().getName());
				}
				// Saved prompts are added as URL parameters, encoded with the configured prompt
				// encoding. For example, Region=East adds "Region=East" to the URL.
				if (promptNames != null){
					for (int i=0;i<promptNames.length;i++){
						String promptName = promptNames[i];
						// don't use getPreferenceName method here, since prompt names are dynamic
						String promptValue = null;
						try {
							promptValue = prefs.getValue(request, PREF_PROMPT_PREFIX+promptName);
						} catch (PreferencesException e) {
						}
						// Prompts whose saved value is null, including ones that failed to convert
						// on save, are left out.
						if (promptValue != null){
							stpUrl = STPHelper.addParam(stpUrl, URLEncoder.encode(promptName,promptEncoding),URLEncoder.encode(promptValue,promptEncoding));
						}
					}
				}
			}

			// get and save the portlet height
			String portletHeight = getPortletHeight(portletSession, prefs, request, logger);

			// Frame names carry the namespace so that several instances of this portlet on one
			// page do not collide.
			String topFrameName = response.getNamespace()+"TOP_IFrame";
			String stpFrameName = response.getNamespace()+"STP_IFrame";
			String imgReplacementURL = getActionURL(request, response, imgViewerAction);
			String frameReplacementURL = getActionURL(request, response, frameViewerAction);
			String stpViewerURL = getActionURL(request, response, stpViewerAction);
			ResourceBundle rb = getPortletConfig().getResourceBundle(request.getLocale());
			
			// Bind all object for check at the JSP at the end
			STPHelper.setAttrWithNamespace(portletSession, response.getNamespace(), ATTRIBUTE_PORTLET_HEIGHT, portletHeight);
			STPHelper.setAttrWithNamespace(portletSession, response.getNamespace(), ATTRIBUTE_TOP_FRAME_NAME, topFrameName);
			STPHelper.setAttrWithNamespace(portletSession, response.getNamespace(), ATTRIBUTE_STP_FRAME_NAME, stpFrameName);
			STPHelper.setAttrWithNamespace(portletSession, response.getNamespace(), ATTRIBUTE_IMG_REPLACEMENT_URL, imgReplacementURL);
			STPHelper.setAttrWithNamespace(portletSession, response.getNamespace(), ATTRIBUTE_FRAME_REPLACEMENT_URL, frameReplacementURL);
			STPHelper.setAttrWithNamespace(portletSession, response.getNamespace(), ATTRIBUTE_STP_VIEWER_URL, stpViewerURL);
			STPHelper.setAttrWithNamespace(portletSession, response.getNamespace(), ATTRIBUTE_STP_BASE_URL, stpBaseUrl);
			STPHelper.setAttrWithNamespace(portletSession, response.getNamespace(), ATTRIBUTE_STP_URL, stpUrl);
			STPHelper.setAttrWithNamespace(portletSession, response.getNamespace(), ATTRIBUTE_RESOURCE_BUNDLE, rb);
			
			String homeURL = getNavigationURL(response, ACTION_NAVIGATE_VALUE_HOME);
			String backURL = getNavigationURL(response, ACTION_NAVIGATE_VALUE_BACK);
			String forwardURL = getNavigationURL(response, ACTION_NAVIGATE_VALUE_FORWARD);
			String refreshURL = getNavigationURL(response, ACTION_NAVIGATE_VALUE_REFRESH);
			
			STPHelper.setAttrWithNamespace(portletSession, response.getNamespace(), ATTRIBUTE_HOME_URL, homeURL);
			STPHelper.setAttrWithNamespace(portletSession, response.getNamespace(), ATTRIBUTE_BACK_URL, backURL);
			STPHelper.setAttrWithNamespace(portletSession, response.getNamespace(), ATTRIBUTE_FORWARD_URL, forwardURL);
			STPHelper.setAttrWithNamespace(portletSession, response.getNamespace(), ATTRIBUTE_REFRESH_URL, refreshURL);
			
			// print the needed javascript
			StringBuffer content = new StringBuffer();
			String resizeFunctionName = response.getNamespace()+"_outerIFrameResize";
			// portletHeight is null for the default "0". The resize script then gets no fixed
			// height.
			content.append(STPHelper.printFrameResizeJavaScriptFunction(resizeFunctionName, topFrameName, null, portletHeight));

			// The onload call resizes the outer frame after each load. 20 is passed as-is to the
			// helper.
			content.append("<iframe onload=\"" + STPHelper.printFrameResizeJavaScriptCall(resizeFunctionName, 20) + "\" ");
			content.append("width=100% ");
			content.append("src='" + getActionURL(request, response, _viewHTMLJsp) + "' ");
			content.append("id='" + topFrameName +"' ");
			content.append("name='" + topFrameName + "' frameborder='0'>\n");
    		content.append("  Stored Process output goes here.");
        	content.append("</iframe>");

			PrintWriter out = response.getWriter();
			out.write(content.toString());
		}
    }

    /**
     * The edit renderer is picked from the user's profile. The title is set after rendering.
     */
    protected void doEdit(RenderRequest request, RenderResponse response)
            throws PortletException, IOException
    {
    	/*
    	 * The preferred edit rendering (HTML or Flex) is taken from the user's profile.
    	 */
    	PortletSessionFacade sessionFacade = PortletSessionFacadeImpl.getSessionFacade(request);
    	boolean useHTML = false;
    	try {
			useHTML = isUseHtml(sessionFacade, "edit", "storedprocess");
		} catch (ServiceException e) {
			throw new PortletException(e.getMessage(), e);
		}
    	if (useHTML) {
	        doEditHTML(request, response);
    	} else {
    		doEditFlex(request, response);
    	}
        setPortletTitle(request, response);
    }


    /**
     * Flex edit page. It puts the saved folder, height and prompt values into the session for the
     * Flex JSP.
     */
    public void doEditFlex(RenderRequest request, RenderResponse response) throws PortletException, IOException {

		PortletSessionFacade sf = PortletSessionFacadeImpl.getSessionFacade(request);
		LoggerInterface logger = sf.getUserLogger();
    	PortletSession portletSession = request.getPortletSession();
    	PortletPreferencesManager prefs = new PortletPreferencesManager();
    	setPortletTitle(request, response);
		// get and load the initial stp relative URL

    	// first, get the initial path selection from the preferences
    	try {
			String initialFolder = prefs.getValue(request, PortletRfsSession.SELECTED_FOLDER);
			
			// A null preference still overwrites any folder already in the session.
			portletSession.setAttribute(PortletRfsSession.SELECTED_FOLDER,initialFolder);

		} catch (PreferencesException e) {
			logger.warn("couldn't get initial location from preferences", this.getClass().getName());
		}
		// get and load the portlet height from preferences
		getPortletHeight(portletSession, prefs, request, logger);
		// get and load the prompt names from preferences
		// first, get the prompt names from the preferences
		String[] promptNames=null;
		String promptValsStr = "";
		try {
			promptNames = prefs.getValues(request, PREF_PROMPT_NAMES);
		} catch (PreferencesException e) {
			logger.warn("couldn't get prompt names from preferences", this.getClass().getName());
		}
		if (promptNames != null){
			boolean firstPrompt = true;
			for (int i=0;i<promptNames.length;i++){
				String promptName = promptNames[i];
				// don't use getPreferenceName method here, since prompt names are dynamic
				String promptValue = null;
				try {
					promptValue = prefs.getValue(request, PREF_PROMPT_PREFIX+promptName);
				} catch (PreferencesException e) {
				}
				// Builds a UTF-8 query string of saved prompts, joined by "&". For example,
				// Region=East and Year=2 give "Region=East&Year=2".
				if (promptValue != null){
					if (firstPrompt){
						// do nothing
						firstPrompt = false;
					} else {
						promptValsStr += "&";
					}
					promptValsStr += URLEncoder.encode(promptName, "UTF-8")+"="+URLEncoder.encode(promptValue, "UTF-8");
				}
				// Rewritten on each pass, so the attribute ends up holding the full string. It is
				// only set when at least one prompt name exists.
				portletSession.setAttribute(INITIAL_PROMPT_VALUES, promptValsStr);
			}
		}
    	PortletRequestDispatcher rd = getPortletContext().getRequestDispatcher(_editFlexJsp);
    	rd.include(request, response);
    }
    
    /**
     * HTML edit page. In iframe mode, an action already handled by the invoker ends the render
     * early.
     */
    public void doEditHTML(RenderRequest request, RenderResponse response) throws PortletException, IOException {
    	
    	PortletSessionFacade sf = PortletSessionFacadeImpl.getSessionFacade(request);
    	
    	//Is the portlet edit in iframe
    	if (sf.useIFrame()){
    		IFramePortletActionInvoker actionInvoker = new IFramePortletActionInvoker();
    		if (actionInvoker.invoked(request, response, getPortletContext())){
    			return;
    		}
    	}
		LoggerInterface logger = sf.getUserLogger();
    	PortletSession portletSession = request.getPortletSession();
    	PortletPreferencesManager prefs = new PortletPreferencesManager();

        // get stored processes from the session, (if available) and set them to the Session
        PortletRfsSession.execute(request,response, new String[]{"StoredProcess"}, null);

		setPortletTitle(request, response);
        
        // set up the prompt properties panel for the selected stored process
    	setupPrompts(request, response);

    	// get the portlet height from preferences
		getPortletHeight(portletSession, prefs, request, logger);
        String page = null;
		
       if (sf.useIFrame()){
            //If the portlet IFrame approach is set, then restore the URL encoding
            request.setAttribute("iframe.PortletRequestEncoder", "true");
    		page = _iframeJsp;
            //set up the URL pattern
			IFrameUrlGenerator iFrameUrlGenerator = new IFrameUrlGenerator();
			iFrameUrlGenerator.init(request, response, _iframeEditAction);
		}else {
			page = _editHTMLJsp;
		}
    	PortletRequestDispatcher rd = getPortletContext().getRequestDispatcher(page);
    	rd.include(request, response);
    }

    private String getStpSSOUrl(PortletRequest request) throws RemoteException {
		String remoteWebappUrl = null;


		// step 1: get the base URL to the remote webapp via the baseUrlLocator
		BaseUrlLocator baseUrlLocator = (BaseUrlLocator) PortletRetrieveBeanUtil.getBean(BeanName.BASEURL_LOCATOR.getName(), request);
        remoteWebappUrl = baseUrlLocator.getBaseUrlFromDirective("STPRunParameters");

		// if there's a question mark, then trim (everything after is not useful)
		int i = remoteWebappUrl.indexOf("?");
		// The index must be greater than 0, so a string that starts with "?" is left as it is.
		if (i>0) remoteWebappUrl = remoteWebappUrl.substring(0,i);

		// now tack on /do
		String doSuffix = "/do";
		if (!remoteWebappUrl.endsWith(doSuffix)) {
			remoteWebappUrl+=doSuffix;
		}
        
		return remoteWebappUrl;
	}

	/**
	 * Rebuilds the prompt panel for the selected stored process on every HTML edit render. Saved
	 * preference values are applied only while the selected item is the same one seen before.
	 */
	private void setupPrompts(RenderRequest request, RenderResponse response) {

		PortletSession portletSession = request.getPortletSession();
		String stpSBIP = (String) portletSession.getAttribute(PortletRfsSession.SELECTED_FOLDER_ITEM);

		if (stpSBIP == null){
			// there must be a selected item to saved prompts
			return;
		}

		String prevStpSBIP = (String) portletSession.getAttribute(ATTRIBUTE_PREVIOUS_STP_SBIP);
		boolean isStpSBIPChanged = true;
		
		// On the first render the current item is recorded as the previous one, so saved values
		// apply.
		if(prevStpSBIP == null){
			prevStpSBIP = stpSBIP;
			portletSession.setAttribute(ATTRIBUTE_PREVIOUS_STP_SBIP, stpSBIP);
		}
		
		if(prevStpSBIP.equals(stpSBIP)){
			isStpSBIPChanged = false;
		}else{
			// The stpSBIP is new, so saved prompt values from the preferences don't apply.
			portletSession.setAttribute(ATTRIBUTE_PREVIOUS_STP_SBIP, stpSBIP);
		}
		
		// The panel key is the namespace plus "PROMPT", so each portlet instance has its own
		// panel.
		String entityKey = response.getNamespace()+promptsSubString;
		// remove any previous prompt panel, values and definitions (the panel is added back below)
		portletSession.removeAttribute(entityKey, PortletSession.APPLICATION_SCOPE);
		portletSession.removeAttribute(PROMPT_VALUES);
		portletSession.removeAttribute(PROMPT_DEFINITIONS);
		
		try {
			// get properties from remote
			PortletSessionFacade sf = PortletSessionFacadeImpl.getSessionFacade(request);
			UserContextInterface userContext = sf.getUserContext();

			PortalPathUrl pathUrl = new PortalPathUrl(stpSBIP);
			pathUrl.setUnwritable();
			MetadataInterface metadata = PortalPathUrl.getObjectByPath(userContext, stpSBIP);
			if (metadata instanceof StoredProcessInterface) {
				StoredProcessInterface stp = (StoredProcessInterface) metadata;
				StoredProcess2Interface storedProcess = (StoredProcess2Interface) stp.newServiceObject();
				PromptDefinitionInterface[] promptDefs = storedProcess.getParameters();
				// A stored process with no parameters leaves no panel and no PROMPT_VALUES; its
				// empty PROMPT_DEFINITIONS make processAction empty the prompt names preference.
				if(promptDefs.length>0){
					PromptValuesInterface promptValues = storedProcess.getPromptValues();
					PortletPreferencesManager prefs = new PortletPreferencesManager();
					Locale locale = request.getLocale();
					for (int j=0;j<promptDefs.length;j++){
						PromptDefinitionInterface currentPrompt = promptDefs[j];
						String promptName = currentPrompt.getPromptName();
						// get initial values from the preferences (for non-fixed prompts)
						String value = null;
						
						if(!isStpSBIPChanged){
							value = prefs.getValue(request, PREF_PROMPT_PREFIX+promptName);
							if (value != null) {
								if (!(currentPrompt.isFixed())) {
									Object obj = null;
									boolean tryCoerceValue = false;
									// Values are stored either as persistence strings or as
									// Locale.US text, depending on type. The persisted form is
									// tried first, with a locale-based coercion as the fallback.
									try {
										obj = currentPrompt.getPromptDataType()
												.coerceValueFromPersistedString(value);
									} catch (Exception e) {
										tryCoerceValue = true;
									}
									if (tryCoerceValue) {
										obj = currentPrompt.getPromptDataType()
												.coerceValue(value, locale);
									}
									promptValues.setPromptValue(currentPrompt,
											obj, locale);
								}
							}
						}
						// remote prompts do not come with a label for the current locale
						if (currentPrompt.getPromptLabel(locale) == null){
							MutablePromptDefinitionInterface promptDef = (MutablePromptDefinitionInterface)currentPrompt;							
							promptDef.setPromptLabel(promptName, locale);
						}
					}
					// create a DataProvider object for ajax calls
					DataProviderInterface dp = new DataProvider(userContext);
					// create PropertyPanel model
					DefaultPromptPropertiesPanelModel panelModel = 
						new DefaultPromptPropertiesPanelModel(promptValues, dp, locale);
					panelModel.initialize();
					
					// create the properties panel and save it in session
					PromptPropertiesPanel propertyPanel = new PromptPropertiesPanel(panelModel);
					// The panel's AJAX calls go to MethodInvocationServlet under the portlet base
					// URL.
					propertyPanel.setAJAXControllerURL(getPortletBaseUrl(request)+"/MethodInvocationServlet");
					// TODO: figure out a better way to asking for IDs - and needed namespace/uniqueness
					propertyPanel.setId("stpPrompt1");
					// Provide shared actionProvider. This is done now so user has
					// shared set.
					HttpActionProvider ap = 
						(HttpActionProvider)portletSession.getAttribute("sas_actionProvider", PortletSession.APPLICATION_SCOPE);
					// One action provider is shared through application scope. If none is found it
					// is created, so later panels reuse it.
					if( ap == null ) {
						ap = new HttpActionProvider();
						ap.setName("sas_actionProvider");
						portletSession.setAttribute("sas_actionProvider", ap, PortletSession.APPLICATION_SCOPE);
					}
					propertyPanel.setActionProvider(ap);

					// save out the component in the session (application scope)
					portletSession.setAttribute(entityKey, propertyPanel, PortletSession.APPLICATION_SCOPE);
					// save out key of panel in normal session
			
					portletSession.setAttribute(PROMPTS_KEY, entityKey);
					portletSession.setAttribute(PROMPT_VALUES, promptValues);
					portletSession.setAttribute(PROMPT_DEFINITIONS, promptDefs);
				} else {
					portletSession.setAttribute(PROMPT_DEFINITIONS, promptDefs);
				}
			}else{
				// selected folder is not a stp. wipe out any existing prompts
				String key = (String)portletSession.getAttribute(PROMPTS_KEY);
				// For a selected item that is not a stored process, only the panel is removed.
				// Values and definitions were already removed above.
				portletSession.removeAttribute(key, PortletSession.APPLICATION_SCOPE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the portlet web app base URL from the session facade. It is used as a prefix for
	 * images, servlets and JSP actions.
	 */
	private String getPortletBaseUrl(RenderRequest request) {
		PortletSessionFacade sf = PortletSessionFacadeImpl.getSessionFacade(request);
		return sf.getPorletBaseUrl();
	}

	/*
	 * Make the portlet base url available globally to other code.
	 * This adds it to the portlet session, and makes this namespaced.
	 */
	private String setPortletBaseUrl(RenderRequest request, RenderResponse response) {
		String baseUrl = getPortletBaseUrl(request);
		STPHelper.setAttrWithNamespace(request.getPortletSession(), response.getNamespace(), ATTRIBUTE_PORTLET_BASE_URL, baseUrl);
		return baseUrl;
	}

	/**
	 * The session value is read first. If it is missing, the preference is read; if that is also
	 * missing, "0" is written to preferences, and the result is cached in the session. The default
	 * "0" is returned as null.
	 */
	private String getPortletHeight(PortletSession session, PortletPreferencesManager prefs, PortletRequest request, LoggerInterface logger) {
		String portletHeight = (String) session.getAttribute(PREF_STP_PORTLET_HEIGHT);
		
		if (portletHeight == null) {
			try {
				portletHeight = prefs.getValue(request, PREF_STP_PORTLET_HEIGHT);
			} catch (PreferencesException e) {
				logger.warn("couldn't get portlet height from preferences", this.getClass().getName());
			}
			if (portletHeight == null){
				portletHeight = DEFAULT_PORTLET_HEIGHT;
				try {
					prefs.setValue(request, PREF_STP_PORTLET_HEIGHT, portletHeight);
				} catch (PreferencesException e) {
					logger.warn("couldn't get portlet height from preferences", this.getClass().getName());
				}
			}

			session.setAttribute(PREF_STP_PORTLET_HEIGHT, portletHeight);
		}
		
		// The default "0" and a stored "0" both come back as null.
		if(portletHeight.equals(DEFAULT_PORTLET_HEIGHT)){
			portletHeight = null;
		}
		return portletHeight;
	}
	
	 
	/**
	 * Direct URL to a page in this web app, not a portlet URL. namespaceKeyPrefix is always added
	 * so the target can find the namespaced attributes.
	 */
	private String getActionURL(PortletRequest request,
								RenderResponse response, String action) {
		String retval = null;
		StringBuffer baseAction = new StringBuffer();
		PortletSessionFacade sf = PortletSessionFacadeImpl.getSessionFacade(request);
		baseAction.append(sf.getPorletBaseUrl()).append(action);
		String directRequestParam = sf.getDirectRequestParam(request);
		
		retval = baseAction.toString();
		if (directRequestParam != null) {
			retval = STPHelper.addParam(retval, directRequestParam);
		}
	

		retval=STPHelper.addParam(retval, "namespaceKeyPrefix", response.getNamespace());

		return retval;
	}

	/**
	 * The session copy wins. Otherwise the preference is loaded and cached in the session, even
	 * when it is null.
	 */
	private String getSelectedUrl(PortletRequest request) {
		String retval = null;
		PortletSession ps = request.getPortletSession();  
		retval = (String) ps.getAttribute(PortletRfsSession.SELECTED_FOLDER_ITEM);
		if(retval == null) {
			PortletPreferencesManager prefs = new PortletPreferencesManager();
			try {
				retval = prefs.getValue(request, PortletRfsSession.SELECTED_FOLDER_ITEM);
				ps.setAttribute(PortletRfsSession.SELECTED_FOLDER_ITEM, retval);
			} catch (PreferencesException e) {/*Do nothing.*/}
		}
		return retval;
	}
	
	
	/**
	 * Action URL handled by processAction's navigate branch. It carries the namespace so the right
	 * NavigationBar is found.
	 */
	private String getNavigationURL(RenderResponse response, String direction){
		PortletURL actionURL = response.createActionURL();
		actionURL.setParameter("namespaceKeyPrefix", response.getNamespace());
		actionURL.setParameter(PARAM_ACTION, ACTION_NAVIGATE);
		actionURL.setParameter(PARAM_DIRECTION, direction);
		return actionURL.toString();
	}
}
