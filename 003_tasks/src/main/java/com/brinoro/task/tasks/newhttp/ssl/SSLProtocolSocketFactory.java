/*
 * Builds SSL sockets for Commons HttpClient from one TLS context that is made lazily on first use.
 * That context always trusts the server through SSLBogusTrustManager and, when a key store path is
 * set, also offers client keys loaded from a PKCS12 file. Every createSocket overload ends in the
 * five-argument form or in the layered form, and both pass the new socket through configure. Key
 * store settings must be set before the first socket is made, because the context is then cached;
 * protocol and cipher lists are applied to each new socket.
 */
package com.brinoro.task.tasks.newhttp.ssl;

import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskRuntime;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * Socket factory for https with a client certificate (PKCS12 key store) and chosen protocols and
 * cipher suites. Server certificates are not verified (SSLBogusTrustManager).
 */
public class SSLProtocolSocketFactory implements SecureProtocolSocketFactory {

	/**
	 * Used only to log the key store path, so a null runtime, as initBogusSSL passes, works as
	 * long as no key store path is set.
	 */
	private TaskRuntime runtime;

	private String keyStorePath;

	private String keyStorePassword;

	private String[] enabledProtocols;

	private String[] enabledCipherSuites;

	/**
	 * Built once by getSSLContext and shared by every socket this factory makes.
	 */
	private SSLContext sslContext;

	public SSLProtocolSocketFactory(TaskRuntime runtime) {
		this.runtime = runtime;
	}

	public void setClientCertInfo(String keyStorePath, String keyStorePassword) {
		this.keyStorePath = keyStorePath;
		this.keyStorePassword = keyStorePassword;
	}

	/** Comma separated, e.g. "TLSv1.2,TLSv1.3"; empty means the defaults. */
	public void setEnabledProtocols(String protocols) {
		// "TLSv1.2, TLSv1.3" becomes {"TLSv1.2", "TLSv1.3"}; null or blank text gives null, which
		// leaves the socket's defaults.
		enabledProtocols = split(protocols);
	}

	/** Comma separated; empty means the defaults. */
	public void setEnabledCipherSuites(String suites) {
		enabledCipherSuites = split(suites);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
			HttpConnectionParams params) throws IOException {
		// Created unconnected so the local bind and the connect timeout can be applied before
		// connecting.
		Socket socket = getSSLContext().getSocketFactory().createSocket();
		if (localAddress != null) {
			socket.bind(new InetSocketAddress(localAddress, localPort));
		}
		// Null params, as the shorter overloads pass, give timeout 0, which Socket.connect treats
		// as waiting with no limit.
		socket.connect(new InetSocketAddress(host, port), params == null ? 0 : params.getConnectionTimeout());
		return configure((SSLSocket) socket);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
		return createSocket(host, port, localAddress, localPort, null);
	}

	public Socket createSocket(String host, int port) throws IOException {
		return createSocket(host, port, null, 0, null);
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Wraps an already connected socket; autoClose decides whether closing the SSL socket also
		// closes that socket.
		return configure((SSLSocket) getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose));
	}

	private Socket configure(SSLSocket socket) {
		// Names the provider does not support make setEnabledProtocols and setEnabledCipherSuites
		// throw IllegalArgumentException.
		if (enabledProtocols != null) {
			socket.setEnabledProtocols(enabledProtocols);
		}
		if (enabledCipherSuites != null) {
			socket.setEnabledCipherSuites(enabledCipherSuites);
		}
		return socket;
	}

	/**
	 * Synchronized so that concurrent first calls build a single context; changing the key store
	 * path after that has no effect.
	 */
	private synchronized SSLContext getSSLContext() throws IOException {
		if (sslContext == null) {
			try {
				KeyManager[] keyManagers = null;
				if (keyStorePath != null) {
					runtime.log(TaskLog.LOG_DEBUG, "Using client certificate: {0}", keyStorePath);
					// A null password becomes an empty array, used both to open the store and to
					// read its keys.
					char[] pw = keyStorePassword == null ? new char[0] : keyStorePassword.toCharArray();
					KeyStore ks = KeyStore.getInstance("PKCS12");
					try (InputStream in = new FileInputStream(keyStorePath)) {
						ks.load(in, pw);
					}
					KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
					kmf.init(ks, pw);
					keyManagers = kmf.getKeyManagers();
				}
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(keyManagers, new TrustManager[] { new SSLBogusTrustManager() }, null);
				// Assigned only after init succeeds, so a failed attempt leaves it null and the
				// next socket tries again.
				sslContext = context;
			} catch (GeneralSecurityException ex) {
				// Security errors are wrapped in IOException, the type createSocket declares;
				// errors reading the file are already IOExceptions.
				throw new IOException("Can't init SSL: " + ex.getMessage(), ex);
			}
		}
		return sslContext;
	}

	private static String[] split(String list) {
		if (list == null || list.trim().length() == 0) {
			return null;
		}
		String[] items = list.split(",");
		for (int i = 0; i < items.length; i++) {
			// Spaces around the commas are removed so each name matches the provider's names
			// exactly.
			items[i] = items[i].trim();
		}
		return items;
	}
}
