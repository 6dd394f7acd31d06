package com.ralnoro.portlet.container.runtime.extensions;

import com.ralnoro.portal.data.model.PortletConfiguration;

import javax.portlet.PortletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * An extension to the standard PortletRequest interface that allows
 * for the retention of the portal to which this Portlet request 
 * is bound.
 * 
 * 
 */
public interface InternalRequest {
	/**
	 * Prepares the <code>InternalRequest</code> object for
	 * processing. This should be called after the servlet request
	 * has been initialized, after the container has bound itself
	 * with a management portlet context. It performs the basic
	 * initialization operations of the object.
	 * <p>	
	 * At a minimum, any unbounded attributes installed in the 
	 * <code>InternalRequest</code> object will be bound to
	 * the specified <code>PortletContext</code>. The locales
	 * for this request will also be extracted from the 
	 * <code>ServletRequest</code> associated with this object.
	 * 
	 * @param request The servlet request from which to extract
	 * 		  the locale information for this portlet request.
	 * @param managementContext The <code>PortletContext</code>
	 * 		  with which to bind any unbound attributes.
	 */
	void prepareInvocation(HttpServletRequest request, PortletContext managementContext);

	
	/**
	 * Retrieves the <code>ServletRequest</code> associated with
	 * this object.
	 * 
	 * @return the associated servlet request.
	 */
	HttpServletRequest getServletRequest();
	
	/**
	 * Stores a reference to the current portlet's configuration
	 * for future use.
	 * 
	 * @param pConfig The <code>PortletConfiguration</code> object
	 * 		  to be stored.
	 */
	void setPortletConfiguration(PortletConfiguration pConfig);
	
	
	/**
	 * Retrieves the <code>PortletConfiguration</code> object 
	 * for the current portlet.
	 * @return the <code>PortletConfiguration</code> of the 
	 * 		   current portlet. 
	 */
	PortletConfiguration getPortletConfiguration();
}
