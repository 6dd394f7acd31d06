// Stand-in for the session service's SessionServiceInterface: opens platform sessions and tells which are open.
package com.ralnoro.services.session;

import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.List;

public interface SessionServiceInterface {

	/** Opens a session for the user. */
	SessionContextInterface newSessionContext(UserContextInterface userContext);

	/** Summaries of the open sessions, as the user may see them. */
	List<SummaryDataInterface> getSummaryData(UserContextInterface userContext) throws RemoteException;

	/** The open session with the id, or null. */
	SessionContextInterface getSessionContext(UserContextInterface userContext, String sessionId) throws RemoteException;
}
