// Stand-in for the platform's server status service: the servers the settings file defines; it commands no server, so none has a process.
package com.ralnoro.svcs.server.client;

import com.ralnoro.portal.PortalContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Settings keys server.&lt;n&gt;.name, .logicalName, .port, .hosts (comma-separated) and .type (1 = launched on
 * demand, 0 = runs all the time), for n = 1, 2, ... up to the first missing name.
 */
public class LocalServerStatusService implements ServerStatusServiceInterface {

	private final List<DefinedServerInfo> _servers = new ArrayList<DefinedServerInfo>();

	public LocalServerStatusService() {
		Properties settings = PortalContent.get();
		for (int n = 1; settings.getProperty("server." + n + ".name") != null; n++) {
			String key = "server." + n + ".";
			_servers.add(new DefinedServerInfo(Integer.parseInt(settings.getProperty(key + "type").trim()),
					settings.getProperty(key + "logicalName"), settings.getProperty(key + "name"),
					Integer.parseInt(settings.getProperty(key + "port").trim()),
					PortalContent.list(key + "hosts").toArray(new String[0])));
		}
	}

	public List<DefinedServerInfo> getDefinedServers() {
		return _servers;
	}

	public List<LaunchedServerInfo> getLaunchedStatus(String serverName) {
		return Collections.emptyList();
	}

	public List<ServerInfo> getStatus(String serverName) {
		return Collections.emptyList();
	}

	public ServerInfo getStatusByInstance(String serverName, String instanceId) {
		return null;
	}
}
