// Stand-in for the information service's OMRTCPIPConnection: the host, port and service a server listens on.
package com.ralnoro.services.information.metadata;

public class OMRTCPIPConnection {

	private final String _host;

	private final String _port;

	private final String _service;

	public OMRTCPIPConnection(String host, String port, String service) {
		_host = host;
		_port = port;
		_service = service;
	}

	public String getHost() {
		return _host;
	}

	public String getPort() {
		return _port;
	}

	public String getService() {
		return _service;
	}
}
