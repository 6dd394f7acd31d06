// Stand-in for the directive service's Directive: a named entry point and the URL that serves it.
package com.ralnoro.svcs.directives.client;

public class Directive {

	private final String _name;

	private final String _url;

	public Directive(String name, String url) {
		_name = name;
		_url = url;
	}

	public String getName() {
		return _name;
	}

	/** The URL that serves the directive. */
	@Override
	public String toString() {
		return _url;
	}
}
