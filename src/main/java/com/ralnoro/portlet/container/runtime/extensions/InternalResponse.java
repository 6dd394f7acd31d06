package com.ralnoro.portlet.container.runtime.extensions;

import javax.servlet.http.HttpServletResponse;

/**
 * An extension to the standard MimeResponse interface that allows
 * for the retention of the portal to which this MimeRequest response 
 * is bound.
 * 
 * 
 */
public interface InternalResponse {
	/**
	 * Returns the <code>HttpServletResponse</code> object with
	 * which this portlet response is associated.
	 * 
	 * @return the associated servlet response.
	 */
	HttpServletResponse getServletResponse();

	
	/**
	 * Retrieves the title set by the underlying portlet. This
	 * value might be empty if no title was explicitly set 
	 * during the render call of the portlet. If the underlying
	 * portlet has not performed a render call, the title will
	 * not have yet been set.
	 * 
	 * @return the portlet title, or an empty string if none 
	 * 		   was set during rendering or if no rendering took
	 * 		   place.
	 */
	String getTitle();
}
