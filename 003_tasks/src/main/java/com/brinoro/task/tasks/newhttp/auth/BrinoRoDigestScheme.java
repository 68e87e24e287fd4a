package com.brinoro.task.tasks.newhttp.auth;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.auth.DigestScheme;
import org.apache.commons.httpclient.auth.MalformedChallengeException;

/**
 * Digest scheme that can be copied and its nonce replaced, so a scheme from an earlier
 * authenticated response can be sent pre-emptively with requests in its protection space.
 */
public class BrinoRoDigestScheme extends DigestScheme {

	/** The last challenge processed, replayed by the copy constructor. */
	private String challenge;

	/** Scheme and authority ("http://host:port") of the last authenticated request. */
	private String origin;

	public BrinoRoDigestScheme() {
		super();
	}

	/**
	 * A copy with the same challenge parameters (nonce included) and a new client nonce.
	 */
	public BrinoRoDigestScheme(BrinoRoDigestScheme scheme) {
		super();
		try {
			// Replays the source's challenge first: the parse replaces the parameter map. The copy
			// below must come after it, so a nonce set by setNonce on the source carries over.
			processChallenge(scheme.challenge);
		} catch (MalformedChallengeException ex) {
			throw new IllegalArgumentException(ex.getMessage());
		}
		getParameters().putAll(scheme.getParameters());
		origin = scheme.origin;
	}

	public void processChallenge(String challenge) throws MalformedChallengeException {
		super.processChallenge(challenge);
		this.challenge = challenge;
	}

	public String authenticate(Credentials credentials, HttpMethod method) throws AuthenticationException {
		try {
			URI uri = method.getURI();
			// Recorded before delegating, so isDomainMatch compares later requests with this
			// server.
			origin = uri.getScheme() + "://" + uri.getAuthority();
		} catch (URIException ex) {
			// An unreadable URI leaves no origin; isDomainMatch then never matches.
			origin = null;
		}
		return super.authenticate(credentials, method);
	}

	/**
	 * Sets the nonce to use next, e.g. the nextnonce of an Authentication-Info header.
	 */
	public void setNonce(String nonce) {
		getParameters().put("nonce", nonce);
	}

	/**
	 * Whether the request is in the protection space: under one of the URIs of the challenge's
	 * domain parameter, or without it on the same server as the authenticated request.
	 */
	public boolean isDomainMatch(HttpMethod method) {
		if (origin == null) {
			return false;
		}
		try {
			String uri = method.getURI().toString();
			String domain = getParameter("domain");
			if (domain == null) {
				// The "/" check keeps a server whose name only begins with the origin's text from
				// matching.
				return uri.equals(origin) || uri.startsWith(origin + "/");
			}
			// Entries are separated by whitespace. One starting with "/" is taken relative to the
			// origin, others as absolute URIs.
			for (String space : domain.trim().split("\\s+")) {
				if (uri.startsWith(space.startsWith("/") ? origin + space : space)) {
					return true;
				}
			}
		} catch (URIException ex) {
			// not a usable URI: no match
		}
		return false;
	}
}
