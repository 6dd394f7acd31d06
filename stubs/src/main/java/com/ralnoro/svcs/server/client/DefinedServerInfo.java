// Stand-in for the server status service's DefinedServerInfo: a server defined for the site.
package com.ralnoro.svcs.server.client;

public class DefinedServerInfo {

	private final int _type;

	private final String _logicalServerName;

	private final String _name;

	private final int _port;

	private final String[] _hosts;

	/** type 1 is a server launched on demand; 0 is one that runs all the time. */
	public DefinedServerInfo(int type, String logicalServerName, String name, int port, String[] hosts) {
		_type = type;
		_logicalServerName = logicalServerName;
		_name = name;
		_port = port;
		_hosts = hosts;
	}

	public int getType() {
		return _type;
	}

	public String getLogicalServerName() {
		return _logicalServerName;
	}

	public String getName() {
		return _name;
	}

	public int getPort() {
		return _port;
	}

	public String[] getHosts() {
		return _hosts;
	}
}
