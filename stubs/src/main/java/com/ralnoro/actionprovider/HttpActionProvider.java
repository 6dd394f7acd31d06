// Stand-in for the action provider framework's HttpActionProvider: the named provider a prompt panel's actions go through.
package com.ralnoro.actionprovider;

public class HttpActionProvider {

	public void setName(String name) {
	}
}
