// Stand-in for the information service's OMRServer: a deployed server and the connections it listens on.
package com.ralnoro.services.information.metadata;

import java.util.List;

public class OMRServer {

	private final List<OMRTCPIPConnection> _connections;

	public OMRServer(List<OMRTCPIPConnection> connections) {
		_connections = connections;
	}

	public List<OMRTCPIPConnection> getSourceConnections() {
		return _connections;
	}
}
