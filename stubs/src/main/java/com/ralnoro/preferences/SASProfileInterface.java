// Stand-in for the preferences service's SASProfileInterface: the user's locale settings.
package com.ralnoro.preferences;

import java.rmi.RemoteException;
import java.util.Locale;

public interface SASProfileInterface {

	/** Returns the locale the user works in. */
	Locale getLocale() throws RemoteException, ConfigurationPropertiesException;

	/** Records the locale of the browser the user signed in with. */
	void setClientLocale(Locale clientLocale) throws RemoteException;
}
