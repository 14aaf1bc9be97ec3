package com.ralbevex.cs.core.http;

/**
 * Connection details of the target host, and of the proxy to reach it through, if any.
 */
public final class HostConfig {
	private final String _protocol;
	private final String _host;
	private final int _port;
	private final String _proxyHost;
	private final int _proxyPort;

	public HostConfig(String protocol, String host, int port) {
		this(protocol, host, port, null, -1);
	}

	/**
	 * A null proxyHost means the host is reached directly.
	 */
	public HostConfig(String protocol, String host, int port, String proxyHost, int proxyPort) {
		_protocol = protocol;
		_host = host;
		_port = port;
		_proxyHost = proxyHost;
		_proxyPort = proxyPort;
	}

	public String getProtocol() {
		return _protocol;
	}

	public String getHost() {
		return _host;
	}

	public int getPort() {
		return _port;
	}

	public String getProxyHost() {
		return _proxyHost;
	}

	public int getProxyPort() {
		return _proxyPort;
	}
}
