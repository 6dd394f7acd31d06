/*
 * Checked exception that the ConfigurationRepository methods declare when reading, storing or
 * removing configuration values fails; each constructor passes its arguments straight to
 * Exception.
 */
package com.ralnoro.portlet.container.runtime.extensions;

public class InstanceConfigurationException extends Exception {
	
	private static final long serialVersionUID = -3633325134398866060L;

	public InstanceConfigurationException() {
		super();
	}
	
	public InstanceConfigurationException(String message) {
		super(message);
	}
	
	public InstanceConfigurationException(Throwable cause) {
		super(cause);
	}
	
	public InstanceConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}

}
