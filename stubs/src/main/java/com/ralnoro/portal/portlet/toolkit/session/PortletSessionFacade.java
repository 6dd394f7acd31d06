// Stand-in for the portlet toolkit's PortletSessionFacade: what a portlet asks about the signed-in user's portal session.
package com.ralnoro.portal.portlet.toolkit.session;

import com.ralnoro.preferences.SASProfileInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.logging.LoggerInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

import javax.portlet.PortletRequest;

public interface PortletSessionFacade {

	/** The signed-in user, or null before sign-in. */
	UserContextInterface getUserContext() throws RemoteException;

	/** The logger for messages about this user's requests. */
	LoggerInterface getUserLogger();

	/** Character encoding for prompt values put into stored process URLs. */
	String getStpPromptEncoding();

	/** Tells whether edit pages are shown in an iframe. */
	boolean useIFrame();

	/** URL of the portlet web application, e.g. "http://localhost:8080/Portal". */
	String getPorletBaseUrl();

	/** The "name=value" parameter that links a directly requested page to the portlet session, or null. */
	String getDirectRequestParam(PortletRequest request);

	/** Tells whether the stored process edit page is HTML (true) or Flex (false) for this profile. */
	boolean useHTMLforPortletRendering_EditMode_StoredProcess(SASProfileInterface profile);

	/** Tells whether the page for the mode ("view", "edit") of the kind of portlet is HTML (true) or Flex (false) for this profile. */
	boolean useHTMLforPortletRendering(String mode, String portletKind, SASProfileInterface profile);

	boolean isPortletTitleEditable();

	/** The permissions tree cached for the object path, or null. */
	FolderInterface getPermissionsTreeForSBIP(String path);

	/** Caches the permissions tree that holds the object at the path. */
	void setPermissionsTreeForSBIP(String path, FolderInterface permissionsTree);
}
