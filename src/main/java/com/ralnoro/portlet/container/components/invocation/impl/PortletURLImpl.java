/*
 * Builds a URL that targets one portlet window, carrying a window state, a portlet mode and
 * parameters that are namespaced and URL-encoded. The state and mode start as the window's current
 * values and can be changed only to combinations the window accepts; a new mode must also be
 * supported by the portlet's registration. Each parameter name is namespaced with the window
 * render state's id, and setting a name replaces any earlier values for it. toString hands the
 * request, request type, state, mode and parameter map to UrlBuilder, which produces the final URL
 * text.
 */
package com.ralnoro.portlet.container.components.invocation.impl;

import com.ralnoro.portlet.container.common.NamespaceUtil;
import com.ralnoro.portlet.container.common.PortletRequestType;
import com.ralnoro.portlet.container.common.UrlBuilder;
import com.ralnoro.portlet.container.components.invocation.PortletWindow;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSecurityException;
import javax.portlet.PortletURL;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;
import javax.servlet.http.HttpServletRequest;

/**
 * PortletURL implementation
 * 
 */
public class PortletURLImpl implements PortletURL {
	
	/**
	 * Window whose render state id namespaces the parameters and which decides which state and
	 * mode combinations are valid.
	 */
	private PortletWindow _window;
	/**
	 * Cast to HttpServletRequest when the URL is built, so it must be a servlet request at that
	 * point.
	 */
	private PortletRequest _request;
	private PortletRequestType _requestType;
	private WindowState _windowState;
	private PortletMode _portletMode;
	/**
	 * Maps namespaced names to values that are already URL-encoded, in the order they were set.
	 */
	private Map<String, List<String>> _params = new HashMap<String, List<String>>();
	protected String _urlPrefix;
	
	/**
	 * State and mode are copied from the window here, so later changes on the URL do not touch the
	 * window.
	 */
	public PortletURLImpl(PortletRequest request, PortletWindow window, 
		String urlPrefix, PortletRequestType requestType) {
		
		_request = request;
		_window = window;
		_urlPrefix = urlPrefix;
		_windowState = _window.getWindowState();
		_portletMode = _window.getPortletMode();
		_requestType = requestType;
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.portlet.PortletURLGeneration#setWindowState(javax.portlet.WindowState)
	 */
	public void setWindowState(WindowState state) throws WindowStateException  {
	    
		// Only the pairing with the current mode is checked; an invalid state leaves the old one
		// in place and throws.
		if (_window.isCombinationValid(_portletMode, state)) {
			_windowState = state;
			
		} else
			throw new WindowStateException(state.toString() + " not allowed with mode "+ _portletMode.toString(), state);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.portlet.PortletURLGeneration#setPortletMode(javax.portlet.PortletMode)
	 */
	public void setPortletMode(PortletMode mode) throws PortletModeException {
		
		// Both the pairing with the current window state and the registration's support for the
		// mode must hold; otherwise the mode is unchanged.
		if (_window.isCombinationValid(mode, _windowState) && _window.getRegistration().isModeSupported(mode)) {
			_portletMode = mode;
		
		} else {
			throw new PortletModeException(mode.toString(), mode);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.portlet.PortletURLGeneration#setParameter(java.lang.String, java.lang.String)
	 */
	synchronized public void setParameter(String name, String value) {
		
		// A null name or value is rejected before anything is stored.
		if (name == null || value == null) {
			throw new IllegalArgumentException();
		}
		
		// Names are prefixed with the render state id using '.' as separator, so parameters of
		// different windows on one page cannot collide.
		String realName = NamespaceUtil.encode(_window.getRenderState().getId(), name, '.', true); 
		
		//Replace any existing values for this name.
		List<String> paramValues = _params.get(realName);
		
		// The existing list is cleared and reused, so setting a name a second time replaces its
		// values instead of adding to them.
		if (paramValues == null) {
			paramValues = new ArrayList<String>();
			_params.put(realName, paramValues);
		} else {
			paramValues.clear();
		}
		
		//Encode parameter value
		paramValues.add(encodeParameter(value));
	}

	/*
	 * (non-Javadoc)
	 * @see javax.portlet.PortletURLGeneration#setParameter(java.lang.String, java.lang.String[])
	 */
	synchronized public void setParameter(String name, String[] values) {
		
		if (name == null || values == null) {
			throw new IllegalArgumentException();
		}
		
		
		String realName = NamespaceUtil.encode(_window.getRenderState().getId(), name, '.', true); 
		
		//Replace any existing values for this name.
		List<String> paramValues = _params.get(realName);

		if (paramValues == null) {
			paramValues = new ArrayList<String>();
			_params.put(realName, paramValues);
		} else {
			paramValues.clear();
		}
		
		// Values are encoded one by one and keep the array's order; an empty array leaves the name
		// mapped to an empty list.
		for (String value : values) {
			paramValues.add(encodeParameter(value));
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.portlet.PortletURLGeneration#setParameters(java.util.Map)
	 */
	public void setParameters(Map<String, String[]> params)  {

		// A null map is rejected; an empty map clears all parameters and returns early.
		if (params == null) {
			throw new IllegalArgumentException();
		} else if (params.size() == 0) {
			_params.clear();	
			return;
		}
		
		//clear the existing paramaters
		_params.clear();
		
		//Loop through the given parameters and add the encoded keys.
		Iterator<String> iter = params.keySet().iterator();
		
		while (iter.hasNext()) {
			Object rawKey = iter.next();
			
			// The check guards against maps whose key type was bypassed through raw or unchecked
			// use.
			if (rawKey == null || !(rawKey instanceof String)) {
				throw new IllegalArgumentException();
			}
			
			String key = rawKey.toString();
			
			// verify reports whether the key already carries this window's namespace; only keys
			// that do not are encoded here.
			if (! (NamespaceUtil.verify(_window.getRenderState().getId(), key, '.'))) {
				key = NamespaceUtil.encode (_window.getRenderState().getId(), key, '.', true);
			}
			
			Object rawValues = params.get(rawKey);
			
			// A null value or a value of any other type fails this test and raises
			// IllegalArgumentException, after the earlier keys have already been stored.
			if (rawValues instanceof String[]) {
				String[] values = (String[])rawValues;
				
				this.setParameter(key, values);
			} else {
				throw new IllegalArgumentException();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.portlet.PortletURLGeneration#setSecure(boolean)
	 */
	public void setSecure(boolean isSecure) throws PortletSecurityException {
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.portlet.PortletURL#addProperty(java.lang.String, java.lang.String)
	 */
	public void addProperty(String key, String value) {
		
	}
	/*
	 * (non-Javadoc)
	 * @see javax.portlet.PortletURL#getParameterMap()
	 */
	public Map<String, String[]> getParameterMap() {
		return null;
	}
	/*
	 * (non-Javadoc)
	 * @see javax.portlet.PortletURL#getPortletMode()
	 */
	public PortletMode getPortletMode() {
		return null;
	}
	/*
	 * (non-Javadoc)
	 * @see javax.portlet.PortletURL#getWindowState()
	 */
	public WindowState getWindowState() {
		return null;
	}
	/*
	 * (non-Javadoc)
	 * @see javax.portlet.PortletURL#removePublicRenderParameter(java.lang.String)
	 */
	public void removePublicRenderParameter(String name) {
		
	}
	/*
	 * (non-Javadoc)
	 * @see javax.portlet.PortletURL#setProperty(java.lang.String, java.lang.String)
	 */
	public void setProperty(String key, String value) {
		
	}
	/*
	 * (non-Javadoc)
	 * @see javax.portlet.PortletURL#toString()
	 */
	public String  toString() {
		// Parameters reach UrlBuilder already encoded, and the request type's string form selects
		// the kind of portlet request the URL targets.
		return UrlBuilder.buildUrl((HttpServletRequest)_request, _requestType.toString(), 
				_windowState, _portletMode,  _params); 
	}
	/*
	 * (non-Javadoc)
	 * @see javax.portlet.PortletURL#write(java.io.Writer)
	 */
	public void write(Writer out) throws IOException {
		
	}
	/*
	 * (non-Javadoc)
	 * @see javax.portlet.PortletURL#write(java.io.Writer, boolean)
	 */
	public void write(Writer out, boolean escapeXml) throws IOException {
		
	}
	
	private String encodeParameter(String param) {
	    String retval = null;
	    
	    try {
	        // Form encoding in UTF-8: a space becomes '+' and '&' becomes "%26", so "a b&c"
	        // becomes "a+b%26c".
	        retval = URLEncoder.encode(param, "UTF-8");
	        
	    } catch (UnsupportedEncodingException e) {
	        // UTF-8 is a charset every Java platform must support, so in practice this fallback of
	        // the raw value is not reached.
	        retval = param;
	    }
		
		return retval;
	}
}
