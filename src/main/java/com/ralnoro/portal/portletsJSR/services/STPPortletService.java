package com.ralnoro.portal.portletsJSR.services;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Remote service that gives the Flex edit page of the stored process portlet the prompts of a stored process.
 */
public interface STPPortletService extends Serializable {

	/**
	 * The prompt model of the stored process at the SBIP path, with the initial values
	 * ("name=value&amp;...", URL-encoded) applied, or null if the object is not a stored process with prompts.
	 */
	Object getPromptObjFromSBIP(String sbip, String persistenceNamespace, String localeStr, String initPromptVals)
		throws RemoteException;
}
