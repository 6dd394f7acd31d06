/*
 * Implements PortletConfig by holding the portlet name, the context, the portlet info and a
 * private copy of the init parameters given to the constructor. Resource-bundle lookup is
 * delegated to an optional ResourceBundleResolver. The container runtime options, default
 * namespace, event QNames, public render parameter names and supported locales all return null.
 */
package com.ralnoro.portlet.container.client.impl;

import com.ralnoro.portlet.container.client.ResourceBundleResolver;
import com.ralnoro.portlet.container.oxm.PortletInfoType;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.xml.namespace.QName;

public class PortletConfigImpl implements PortletConfig
{
    private String _portletName;

    private PortletInfoType _portletInfo;

    private PortletContext _context;

    /**
     * Filled by copying the caller's map, so later changes to that map do not affect this config.
     */
    private Map<String,String> _initParams = new HashMap<String,String>();
    
    private ResourceBundleResolver _resourceBundleResolver;
    
    public PortletConfigImpl(String portletName, ResourceBundleResolver resolver,
    		PortletContext context, Map<String,String> initParams, PortletInfoType portletInfo)
    {
        _portletName=portletName;
        _context=context;
        // A null map leaves the config with no init parameters.
        if(initParams!=null)
        	_initParams.putAll(initParams);
        _portletInfo=portletInfo;
        _resourceBundleResolver=resolver;
    }

    public String getPortletName()
    {
        return _portletName;
    }

    public PortletContext getPortletContext()
    {
        return _context;
    }

    /**
     * Returns null when no resolver was given or the resolver throws an IOException, whose stack
     * trace is printed; callers must handle null.
     */
    public ResourceBundle getResourceBundle(Locale locale)
    {
    	ResourceBundle retval = null;
    	
    	try
		{
	    	if(_resourceBundleResolver!= null)
	    	{
		        retval = _resourceBundleResolver.getResourceBundle(locale, _context, _portletInfo, _portletName);
	    	}
		}
    	catch(IOException e)
		{
			e.printStackTrace();
		}
    	return retval;
    }

    public String getInitParameter(String name)
    {
		// A null name fails with IllegalArgumentException; an unknown name returns null.
		if(name==null) {
			throw new IllegalArgumentException();
		}

		return _initParams.get(name);
    }

    public Enumeration<String> getInitParameterNames()
    {
    	// Copies the keys into a Vector to produce an Enumeration, in HashMap iteration order
    	// rather than the order the parameters were declared.
    	Vector<String> tmp = new Vector<String>();
    	tmp.addAll(_initParams.keySet());
        return tmp.elements();
    }

	public Map<String, String[]> getContainerRuntimeOptions() {
		
		return null;
	}

	public String getDefaultNamespace() {
		
		return null;
	}

	public Enumeration<QName> getProcessingEventQNames() {
		
		return null;
	}

	public Enumeration<String> getPublicRenderParameterNames() {
		
		return null;
	}

	
	
	
	public Enumeration<QName> getPublishingEventQNames() {
		
		return null;
	}

	public Enumeration<Locale> getSupportedLocales() {
		
		return null;
	}
}
