package com.ralnoro.portlet.remote.jsr168.session;

import com.ralnoro.portal.persistence.SessionHandle;
import com.ralnoro.portal.persistence.security.Identity;

import java.util.Locale;

/**
 * This class provides access to the services of the PersistenceManager
 * to services that execute on behalf of a SAS user.
 */
public interface PPMSessionFacade {
    
    /**
     * Returns the location for this user.
     * @return location of the user.
     */
    public String getLocation();
    
    /**
     * Returns the location identity for this user.
     */
    public Identity getIdentity();
        
    /**
     * Returns the SessionHandle for the active Persistence Manager session.
     */
    public SessionHandle getPPMSessionHandle();
    
    /**
     * Returns the Locale from the user's profile, or the default Locale.
     */
    public Locale getLocale();
    
    /**
     * Sets the locale of the browser that the user logged in with.
     *@param browserLocale - The Locale that represents the locale of the browser.
     */
    public void setBrowserLocale(Locale browserLocale);
}
