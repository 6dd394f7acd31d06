// Stand-in for the platform's server status service: the servers the settings file defines; a server has a process on each of its hosts that accepts a connection on its port.
package com.ralnoro.svcs.server.client;

import com.ralnoro.portal.PortalContent;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings keys server.&lt;n&gt;.name, .logicalName, .port, .hosts (comma-separated), .type (1 = launched on
 * demand, 0 = runs all the time) and .owner (the user its processes run as), for n = 1, 2, ... up to the first
 * missing name. A JVM system property of the same name replaces server.&lt;n&gt;.port. The servers are read anew on
 * every call. A process is known by "host:port"; it is reported started when this service first found it accepting
 * connections since it last found it closed.
 */
public class LocalServerStatusService implements ServerStatusServiceInterface {

	/** How long a host may take to accept a connection. */
	private static final int CONNECT_TIMEOUT_MILLIS = 1000;

	/** When each process was first found accepting connections, by "host:port". */
	private final Map<String, String> _seenSince = new ConcurrentHashMap<String, String>();

	public List<DefinedServerInfo> getDefinedServers() {
		List<DefinedServerInfo> servers = new ArrayList<DefinedServerInfo>();
		Properties settings = PortalContent.get();
		for (int n = 1; settings.getProperty("server." + n + ".name") != null; n++) {
			String key = "server." + n + ".";
			servers.add(new DefinedServerInfo(Integer.parseInt(settings.getProperty(key + "type").trim()),
					settings.getProperty(key + "logicalName"), settings.getProperty(key + "name"),
					Integer.getInteger(key + "port", Integer.parseInt(settings.getProperty(key + "port").trim())),
					PortalContent.list(key + "hosts").toArray(new String[0])));
		}
		return servers;
	}

	public List<LaunchedServerInfo> getLaunchedStatus(String serverName) {
		return new ArrayList<LaunchedServerInfo>(processes(serverName));
	}

	public List<ServerInfo> getStatus(String serverName) {
		return new ArrayList<ServerInfo>(processes(serverName));
	}

	public ServerInfo getStatusByInstance(String serverName, String instanceId) {
		for (Process process : processes(serverName)) {
			if (process.getInstanceId().equals(instanceId)) {
				return process;
			}
		}
		return null;
	}

	/** The processes of the named server: one for each of its hosts that accepts a connection on its port. */
	private List<Process> processes(String serverName) {
		List<Process> processes = new ArrayList<Process>();
		List<DefinedServerInfo> servers = getDefinedServers();
		for (int n = 0; n < servers.size(); n++) {
			DefinedServerInfo server = servers.get(n);
			if (server.getName().equals(serverName)) {
				for (String host : server.getHosts()) {
					String id = host + ":" + server.getPort();
					try (Socket socket = new Socket()) {
						socket.connect(new InetSocketAddress(host, server.getPort()), CONNECT_TIMEOUT_MILLIS);
						_seenSince.putIfAbsent(id, LocalDateTime.now().withNano(0).toString());
						processes.add(new Process(id, _seenSince.get(id),
								PortalContent.get().getProperty("server." + (n + 1) + ".owner")));
					} catch (IOException e) {
						_seenSince.remove(id);
					}
				}
			}
		}
		return processes;
	}

	/** A server process found accepting connections. */
	private static final class Process implements ServerInfo, LaunchedServerInfo {

		private final String _id;

		private final String _startTime;

		private final String _owner;

		Process(String id, String startTime, String owner) {
			_id = id;
			_startTime = startTime;
			_owner = owner;
		}

		public String getInstanceId() {
			return _id;
		}

		public String getState() {
			return "Accepting connections on " + _id;
		}

		public String getStartTime() {
			return _startTime;
		}

		public String getProcessOwner() {
			return _owner;
		}
	}
}
