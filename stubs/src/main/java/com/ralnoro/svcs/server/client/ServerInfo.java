// Stand-in for the server status service's ServerInfo: the state of one server process.
package com.ralnoro.svcs.server.client;

public interface ServerInfo {

	String getState();

	String getStartTime();

	/** The user the process runs as. */
	String getProcessOwner();
}
