/*
 * Points an HttpClient at an https Protocol whose socket factory carries the stored client
 * certificate, protocol and cipher-suite settings. initSSLProtocol copies the client's host
 * configuration into a subclass that keeps its protocol across host changes. It sets the host from
 * the method's URI, swaps in a protocol cached per host URL and installs the copy on the client.
 * Settings must be set before the first call for a host, because a cached protocol is never
 * rebuilt.
 */
package com.brinoro.task.tasks.newhttp.ssl;

import com.brinoro.task.api.TaskRuntime;

import java.util.HashMap;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpHost;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.protocol.Protocol;

public class SSLProtocolHandler {

	private TaskRuntime runtime;

	private String keyStorePath;

	private String keyStorePassword;

	private String enabledProtocols;

	private String enabledChiperSuites;

	private HashMap<String, Protocol> protocolMap = new HashMap<String, Protocol>();

	public SSLProtocolHandler(TaskRuntime runtime) {
		super();
		this.runtime = runtime;
	}

	public void setCertificateInfo(String keyStorePath,
			String keyStorePassword) {
		this.keyStorePath = keyStorePath;
		this.keyStorePassword = keyStorePassword;
	}

	public void setEnabledProtocols(String protocols) {
		this.enabledProtocols = protocols;
	}

	public void setEnabledCipherSuites(String suites) {
		this.enabledChiperSuites = suites;
	}

	public synchronized void initSSLProtocol(HttpClient client, HttpMethod method) throws URIException {
		// The subclass is used so later host changes and clones of this configuration keep the
		// custom protocol.
		HostConfiguration hc = new HostConfigurationWithStickyProtocol(client.getHostConfiguration());
		URI uri = method.getURI();
		hc.setHost(uri);
		Protocol prot = getProtocol(hc);
		// Re-sets the same host and port with the cached protocol, replacing the one resolved from
		// the URI.
		hc.setHost(hc.getHost(), hc.getPort(), prot);
		client.setHostConfiguration(hc);
	}

	/* One protocol instance is cached per host URL */
	private Protocol getProtocol(HostConfiguration hc) {
		// protocolMap is a plain HashMap; it is reached only through the synchronized
		// initSSLProtocol.
		Protocol prot = protocolMap.get(hc.getHostURL());
		if (prot == null) {
			prot = createProtocol(hc);
			protocolMap.put(hc.getHostURL(), prot);
		}
		return prot;
	}

	private Protocol createProtocol(HostConfiguration hc) {
		SSLProtocolSocketFactory socketFactory = new SSLProtocolSocketFactory(runtime);

		// The password is passed only together with a key store path.
		if(keyStorePath != null){
			socketFactory.setClientCertInfo(keyStorePath, keyStorePassword);
		}

		if (enabledProtocols != null) {
			socketFactory.setEnabledProtocols(enabledProtocols);
		}

		if (enabledChiperSuites != null) {
			socketFactory.setEnabledCipherSuites(enabledChiperSuites);
		}

		// The scheme is always "https", whatever scheme the request URI had, and the port is taken
		// from the configuration.
		return new Protocol("https", socketFactory, hc.getPort());
	}

	/* Keeps the current protocol when the host is changed with the same scheme */
	class HostConfigurationWithStickyProtocol extends HostConfiguration {
		public HostConfigurationWithStickyProtocol() {
			super();
		}

		public HostConfigurationWithStickyProtocol(HostConfiguration hostConfiguration) {
			super(hostConfiguration);
		}

		/**
		 * Cloning keeps the subclass, so copies keep the sticky behaviour.
		 */
		public Object clone() {
			return new HostConfigurationWithStickyProtocol(this);
		}

		/**
		 * Resolves the protocol through getNewProtocol instead of a plain lookup by scheme.
		 */
		public synchronized void setHost(String host, int port, String scheme) {
			setHost(new HttpHost(host, port, getNewProtocol(host, port, scheme)));
		}

		protected Protocol getNewProtocol(String host, int port, String scheme) {
			Protocol oldProtocol = getProtocol();
			if (oldProtocol != null) {
				String oldScheme = oldProtocol.getScheme();
				// The same scheme, by reference or ignoring case, keeps the old protocol and its
				// custom socket factory. Otherwise the protocol registered for the scheme is used.
				if (oldScheme == scheme || (oldScheme != null && oldScheme.equalsIgnoreCase(scheme)))
					return oldProtocol;
			}
			return Protocol.getProtocol(scheme);
		}

	}	

}
