/*
 * Loads the prompt definitions of a stored process found by a portal path and applies initial
 * values passed as a query-style string. It then returns the object that PromptLoader builds, for
 * a Flex client. getPromptObjFromSBIP clears two Flex session attributes keyed by the caller's
 * namespace and then fills them again, so anything reading those keys sees the results of the
 * latest call. buildMapFromVals parses the initial values. The user context comes from the
 * FlexSessionHelper singleton, and every failure is wrapped in a RemoteException while the call is
 * timed.
 */
package com.ralnoro.portal.portletsJSR.services.flex;

import com.ralnoro.common.util.MethodTimer;
import com.ralnoro.portal.data.model.metadata.util.PortalPathUrl;
import com.ralnoro.portal.portletsJSR.flex.util.FlexSessionHelper;
import com.ralnoro.portal.portletsJSR.services.STPPortletService;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.MutablePromptDefinitionInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.storedprocess.StoredProcess2Interface;
import com.ralnoro.services.storedprocess.metadata.StoredProcessInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.form.FormUtil;
import com.ralnoro.svcs.form.PromptLoader;

import flex.messaging.FlexContext;
import flex.messaging.FlexSession;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class STPPortletServiceFlex implements STPPortletService {
	private static final long 			serialVersionUID 		= 1L;
	
	@Override
	public Object getPromptObjFromSBIP(String sbip, String persistenceNamespace, String localeStr, String initPromptVals) throws RemoteException{
	 	
		UserContextInterface userContext = getUserContext();
		String methodName = "STPPortletService.getPromptObjFromSBIP";	
	    MethodTimer methodTimer = new MethodTimer(methodName, userContext);	    
	    StoredProcessInterface stp = null;
	    Locale locale = null; 
	    Object retval = null;   
	   
	    // A null locale string falls back to the JVM default locale; otherwise the whole string is
	    // passed to the Locale constructor as the language.
	    if(localeStr != null)
	    	locale = new Locale(localeStr);
	    else
	    	locale = Locale.getDefault();
	    
		try{
						     
	    	FlexSession flexSession = FlexContext.getFlexSession();	    	
	    	// Both attributes are removed before the lookup. If the path is not a stored process,
	    	// or the process has no prompts, the session ends up holding neither key and the
	    	// method returns null.
	    	flexSession.removeAttribute(persistenceNamespace + "PROMPT_VALUES");
	    	flexSession.removeAttribute(persistenceNamespace + "PROMPT_DEFINITIONS");	
	    	PortalPathUrl pathUrl = new PortalPathUrl(sbip);
	    	pathUrl.setUnwritable();
	    	MetadataInterface metadata = PortalPathUrl.getObjectByPath(userContext, sbip);
	    	
	    	if(metadata instanceof StoredProcessInterface){
		        stp = (StoredProcessInterface) metadata;
				StoredProcess2Interface storedProcess = (StoredProcess2Interface) stp.newServiceObject();	
				
		        // If the stored process contains prompts, get the appropriate values and create a PromptValues object and a PromptDefinitions object.
				PromptDefinitionInterface[] promptDefs = storedProcess.getParameters();
		        // A stored process with no prompts stores nothing in the session and leaves retval
		        // null.
		        if (promptDefs.length>0){
		        	PromptValuesInterface promptValues = storedProcess.getPromptValues();
	            	if (initPromptVals != null) {
	            		Map<String, String> valsMap = buildMapFromVals(initPromptVals);

		            	for(int j=0; j<promptDefs.length; j++){
		            		PromptDefinitionInterface currentPrompt = promptDefs[j];
		            		String promptName = currentPrompt.getPromptName();
		            		
		            		String value = valsMap.get(promptName);
							// Prompts with no supplied value, and fixed prompts, keep the values
							// already held in promptValues.
							if (value != null && !currentPrompt.isFixed()) {

			                        Object obj = null;
									// The persisted-string form is tried first. If it throws, the
									// raw text is coerced with US locale rules, whatever locale
									// was requested, and is then set with the requested locale.
									try {
										obj = currentPrompt.getPromptDataType().coerceValueFromPersistedString(value);
									} catch (Exception e) {
										obj = currentPrompt.getPromptDataType().coerceValue(value, Locale.US);
									}
				                    promptValues.setPromptValue(currentPrompt, obj, locale);
							}
			            		
							// A prompt with no label for this locale gets its name as its label.
							// The cast expects the definition to be mutable; if it is not, the
							// exception becomes a RemoteException.
							if(currentPrompt.getPromptLabel(locale) == null){
		            			MutablePromptDefinitionInterface promptDef = (MutablePromptDefinitionInterface) currentPrompt;
			            		promptDef.setPromptLabel(promptName, locale);
		            		}
			            }
		            }

				    flexSession.setAttribute(persistenceNamespace + "PROMPT_VALUES", promptValues);
				    flexSession.setAttribute(persistenceNamespace + "PROMPT_DEFINITIONS", promptDefs);				
				    Map context = FormUtil.createContext(localeStr, userContext);
				    // The loader context holds what FormUtil.createContext puts in from the locale
				    // string and user context, plus a version entry of 3.
				    context.put("version", 3);
			        retval = PromptLoader.loadObject(promptValues, null, context, localeStr);
		        }
	    	}
		}
		catch (Exception e ) {
			throw new RemoteException(e.getMessage(), e);
		}
		finally{
			// Runs on success and on failure, so every call's timing is stopped.
			methodTimer.stopTimer();
		}	
		
		return retval;
	} 
	
	private FlexSessionHelper getFlexSessionHelper() {
		return FlexSessionHelper.getInstance();
	}
	private UserContextInterface getUserContext()
	{
		return getFlexSessionHelper().getUserContext();
	}
	
	/**
	 * Splits on '&' and then on '=', URL-decoding each side as UTF-8. A pair without '=' maps to
	 * an empty string, and a later duplicate name overwrites an earlier one. For example,
	 * 'a=1&b=x%20y&c' gives a→'1', b→'x y' and c→''.
	 */
	private Map<String, String> buildMapFromVals(String initPromptVals) throws UnsupportedEncodingException
    {
    	Map<String, String> retVal = new HashMap<String, String>();

    	String[] vals = initPromptVals.split("&");
		for (String val : vals)
        {
			String[] valParts = val.split("=");
			String name = valParts[0];
			String value = "";
			if (valParts.length > 1) {
				value = valParts[1];
			}
            retVal.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }

    	return retVal;
    }
	
}
