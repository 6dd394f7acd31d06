/*
 * Request wrapper that overrides getLocale to prefer the portal session facade's locale over the
 * browser's. The constructor stores the browser locale in the facade once, and getLocale later
 * falls back through the facade, the browser locale and the JVM default.
 */
package com.ralnoro.portlet.remote.jsr168.httpfilters;

import com.ralnoro.portlet.remote.jsr168.session.PPMSessionFacade;
import com.ralnoro.portlet.remote.jsr168.session.impl.PPMSessionFacadeImpl;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class LocaleEnvironmentWrapper extends HttpServletRequestWrapper {

  private HttpServletRequest request = null;
  private Locale _locale = null;
  private PPMSessionFacade _psf = null;
  private static final String USER_PREFS = "sasUSER_PREFS_r";
  
	public LocaleEnvironmentWrapper(HttpServletRequest request) {
		super(request);
		this.request = request;
		_locale = request.getLocale();
		// Any failure in getting or updating the facade is swallowed and leaves _psf null, so
		// getLocale then skips the facade.
		try {
			_psf = PPMSessionFacadeImpl.getSessionFacade(request);
			_psf.setBrowserLocale(_locale);
		} catch (Throwable t) {
			_psf = null;
		}
	}
	
  public Locale getLocale() {
    Locale locale = null;
    String inPrefs = null;
    try { 
      // A non-String value under this attribute raises ClassCastException and is treated as
      // absent.
      inPrefs = (String)request.getAttribute(USER_PREFS);
    } catch (ClassCastException c) {
       inPrefs = null;
    }
    // The facade is consulted only when no preference string is present. Example: with the
    // attribute set to any String, the result is the browser locale, or the JVM default if that is
    // null.
    if(inPrefs==null) {
        if(_psf != null) {
            locale = _psf.getLocale();
        }
    }
    if (locale == null)
        locale = _locale;
    if(locale == null) {
    		locale = Locale.getDefault();
    }
    return locale;
  }

}
