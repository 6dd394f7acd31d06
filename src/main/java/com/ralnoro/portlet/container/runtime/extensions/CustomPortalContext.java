package com.ralnoro.portlet.container.runtime.extensions;

import java.util.List;

import javax.portlet.PortalContext;

/**
 * An extension to the standard portal interface that enables the
 * container to request custom extensions from the portal.
 * 
 */
public interface CustomPortalContext extends PortalContext {
	/**
	 * Retrieves the names of all the extensions implemented by the
	 * portal container.
	 * 
	 * @return List of strings with all the extensions' names.
	 */
	public List<String> getExtensionNames();
	
	/**
	 * Returns the implementation of the named extension.
	 * 
	 * @param extensionName The name constant of the desired
	 * 		  extension, as reported by the getExtensionNames
	 * 		  method.
	 * @return the extension's implementation, or <code>null</code>
	 * 		   if the portal doesn't implement the desired extension.
	 */
	public Extension getExtension(String extensionName);

}
