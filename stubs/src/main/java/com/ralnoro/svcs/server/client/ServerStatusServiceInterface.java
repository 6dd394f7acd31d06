// Stand-in for the server status service's ServerStatusServiceInterface: the site's servers and their processes.
package com.ralnoro.svcs.server.client;

import java.util.List;

public interface ServerStatusServiceInterface {

	List<DefinedServerInfo> getDefinedServers();

	/** The launched processes of a server of type 1. */
	List<LaunchedServerInfo> getLaunchedStatus(String serverName);

	/** The processes of a server that runs all the time. */
	List<ServerInfo> getStatus(String serverName);

	/** The state of one launched process, or null if there is no such process. */
	ServerInfo getStatusByInstance(String serverName, String instanceId);
}
