// Stand-in for the configuration service's UrlGeneratorInterface: the root URL of each installed product.
package com.ralnoro.svcs.config.client;

public interface UrlGeneratorInterface {

	/** Throws ApplicationNotFoundException if the product is not installed. */
	String getRootUrl(String product);
}
