package com.ralnoro.portlet.remote.jsr168.session.impl;

import com.ralnoro.portal.persistence.PersistenceManager;
import com.ralnoro.portal.persistence.SessionHandle;
import com.ralnoro.portal.persistence.security.Identity;
import com.ralnoro.portal.plugins.util.PcRetrieveBeanUtil;
import com.ralnoro.portlet.remote.jsr168.session.PPMSessionFacade;
import com.ralnoro.preferences.ConfigurationPropertiesException;
import com.ralnoro.preferences.SASProfileInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class PPMSessionFacadeImpl implements PPMSessionFacade, Serializable, HttpSessionBindingListener
{
	private static final long serialVersionUID = 1L;
	private static String PPM_SESSIONFACADE="PPM_SESSIONFACADE";
	private SessionHandle _ppmSessionHandle;
	private String _location;
	private UserContextInterface _userContext;
	private SASProfileInterface _profile;
	private Identity _userIdentity;
	private PersistenceManager _ppm;
	private ServletContext _servletContext;
	
	public PPMSessionFacadeImpl(HttpServletRequest request)
	{
		HttpSession session = request.getSession();
		_servletContext = session.getServletContext();
		// The user context must already be in the session under this name. If it is absent, the
		// getProfile call below throws a NullPointerException, which the catch block logs, and
		// every field after _userContext stays null.
		_userContext = (UserContextInterface)session.getAttribute("sasUserContext_s");    
	      try
	      {      	  
	    	  if(_userContext.getProfile() != null)
	    	   _profile=(SASProfileInterface) _userContext.getProfile().getProfile("SAS");
	          
	    	  _ppm = PcRetrieveBeanUtil.getPersistenceManager( request );
	    	  _ppmSessionHandle=_ppm.startSession(_userContext );
    	    
	    	  Identity userIdentity = _ppm.getIdentityForSession(_userContext, _ppmSessionHandle);
    	    
	    	  _location = userIdentity.getLocation();
	    	  _userIdentity = _ppm.getIdentityForLocation(_userContext, _ppmSessionHandle, _location);
	    	  session.setAttribute("com.ralnoro.portal.persistence.SessionHandle", _ppmSessionHandle);
	    	  // Storing this object under a session attribute makes the container call valueBound,
	    	  // and on unbind or session expiry valueUnbound, which ends the PPM session. This
	    	  // line is reached only when every earlier step succeeded.
	    	  session.setAttribute(PPM_SESSIONFACADE, this);
	      }
	      catch (Exception e)
	      {
	          session.getServletContext().log(e.getMessage(), e);
	          // Unbound, this facade would never end the session it started.
	          if(_ppmSessionHandle != null)
	        	  endPersistenceManagerSession();
	      }
	}
         
    
    public Locale getLocale()
    {
    	// Falls back to the JVM default locale when there is no SAS profile or the profile lookup
    	// throws.
    	Locale retval= Locale.getDefault();
    	try {
    		if(_profile!=null)
    			retval=_profile.getLocale();
		} catch (RemoteException e) {_servletContext.log(e.getMessage(),e);
		} catch (ConfigurationPropertiesException e) {_servletContext.log(e.getMessage(),e);
		}
    	return retval;
    }
    
    
    /**
     * Returns the location for this user.
     * @return location of the user
     */
    public String getLocation()
    {
        return _location;
    }

    
    
    /**
     * Returns the SessionHandle for the active Persistence Manager session.
     */
    public SessionHandle getPPMSessionHandle()
    {
        return _ppmSessionHandle;
    }
    
    /**
     * Ends the Persistence Manager session. Called when this object is
     * unbound from the HTTP session.
     */
    private void endPersistenceManagerSession()
    {
        try 
        {
            // If the constructor failed before the session started, _ppm or _ppmSessionHandle may
            // be null. The resulting exception is caught and logged here rather than propagated.
            _ppm.endSession(_userContext, _ppmSessionHandle);
        }
        catch(Exception e)
        {
            _servletContext.log(e.getMessage(), e);
        }
    }

    
    /**
     * This allows the caller to get the Session Facade for the 
     * active Userid in the HTTP Session.
     * @return PPMSessionFacade - the active http session facade service object
     */
    public static PPMSessionFacade getSessionFacade(HttpServletRequest request)
    {
    	// Returns null if no facade was stored for this session, for example when construction
    	// failed. Calling getSession() also creates a session if none exists.
    	return (PPMSessionFacade)request.getSession().getAttribute(PPM_SESSIONFACADE);
    }

    
    /**
     * Returns the identity associated with this location
     * @return identity associated to this location
     */
	public Identity getIdentity() {
		return this._userIdentity;
	}
	
	/**
     * Sets the locale of the browser that the user logged in with.
     */
    public void setBrowserLocale(Locale browserLocale)
    {    	
    	try{
	    	if(_profile!=null)    		
	    		_profile.setClientLocale(browserLocale);
    	}catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
	
	public void valueBound(HttpSessionBindingEvent event)
	{}
	
	public void valueUnbound(HttpSessionBindingEvent event)
	{
        endPersistenceManagerSession();
        // Clears the user context after the PPM session has ended, because endSession needs it.
        _userContext = null;
	}

}
