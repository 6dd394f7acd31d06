// Stand-in for the preferences service's ConfigurationPropertiesException: a profile setting cannot be read.
package com.ralnoro.preferences;

public class ConfigurationPropertiesException extends Exception {

	private static final long serialVersionUID = 1L;
}
