// Stand-in for the server status service's LaunchedServerInfo: one launched process of a server.
package com.ralnoro.svcs.server.client;

public interface LaunchedServerInfo {

	String getInstanceId();
}
