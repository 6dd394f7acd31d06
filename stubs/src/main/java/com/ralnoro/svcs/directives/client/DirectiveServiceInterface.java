// Stand-in for the directive service's DirectiveServiceInterface: the site's directives by name.
package com.ralnoro.svcs.directives.client;

import java.util.List;

public interface DirectiveServiceInterface {

	List<String> getDirectiveNames();

	/** The directives with the name; empty if there are none. */
	List<Directive> find(String name);
}
