package com.brinoro.task.tasks.newhttp.ssl;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that accepts every certificate, so HTTPS tasks can run against test servers with
 * self-signed or otherwise unverifiable certificates.
 */
public class SSLBogusTrustManager implements X509TrustManager {

	/**
	 * Makes the JVM's default SSL context (used by the default https protocol of HttpClient) trust
	 * any server certificate.
	 */
	public static void initBogusSSL() throws Exception {
		// Replaces the default context for the whole JVM, so every later user of the default
		// context gets this trust manager.
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { new SSLBogusTrustManager() }, null);
		SSLContext.setDefault(context);
	}

	/**
	 * Returning normally accepts the chain; an exception would reject it.
	 */
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	public X509Certificate[] getAcceptedIssuers() {
		// An empty array, not null.
		return new X509Certificate[0];
	}
}
