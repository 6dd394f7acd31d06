// Stand-in for the configuration service's ApplicationNotFoundException: no application is installed for the product.
package com.ralnoro.svcs.config.client;

public class ApplicationNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
