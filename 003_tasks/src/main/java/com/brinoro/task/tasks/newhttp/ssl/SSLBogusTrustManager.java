package com.brinoro.task.tasks.newhttp.ssl;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.protocol.Protocol;

/**
 * Trust manager that accepts every certificate, so HTTPS tasks can run against test servers with
 * self-signed or otherwise unverifiable certificates.
 */
public class SSLBogusTrustManager implements X509TrustManager {

	/**
	 * Makes HttpClient's default https protocol trust any server certificate. Other TLS connections
	 * in the JVM keep their own checks.
	 */
	public static void initBogusSSL() throws Exception {
		Protocol.registerProtocol("https", new Protocol("https", new SSLProtocolSocketFactory(null), 443));
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
