// Stand-in for the session service's SummaryDataInterface: what the service tells about one open session.
package com.ralnoro.services.session;

import java.rmi.RemoteException;
import java.util.List;

public interface SummaryDataInterface {

	/** The unique id of the session's user. */
	String getUniqueId();

	/** The id of the session; see SessionServiceInterface.getSessionContext. */
	String getSessionContextUniqueId();

	/** The name the user signed in with. */
	String getUsername();

	/** The user's e-mail addresses. */
	List<String> getEmailAddresses();

	/** When the session was opened, in milliseconds since 1970. */
	long getLoginTime();

	/** The session the summary describes. */
	SessionContextInterface getProfile() throws RemoteException;
}
