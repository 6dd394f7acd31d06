package com.ralnoro.portlet.container.runtime.extensions;

/**
 * Marker interface. All extensions implemented by the portal 
 * or the portlet container ought to extend this interface.
 */
public interface Extension {

}
