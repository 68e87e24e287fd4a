/*
 * Lets digest authentication start preemptively by reusing the digest scheme from the previous
 * request. processAfterRequest saves the request's host scheme when it is a BrinoRoDigestScheme,
 * moving its nonce to a nextnonce the server sent, and clears the saved scheme otherwise.
 * processBeforeRequest then gives a later request with no scheme yet a new scheme built from the
 * saved one, if its domain matches. The saved scheme is state shared across calls, so each request
 * should run between one before call and one after call.
 */
package com.brinoro.task.tasks.newhttp.auth;

import com.brinoro.task.api.TaskRuntime;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthState;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PreemtiveDigestAuthHandler {

	private static final Log LOG = LogFactory.getLog(PreemtiveDigestAuthHandler.class);

	private TaskRuntime runtime;
	
	private BrinoRoDigestScheme lastSceme;

	public PreemtiveDigestAuthHandler(TaskRuntime runtime) {
		super();
		this.runtime = runtime;
	}

	public void processBeforeRequest(HttpMethod method){
		AuthState authState = method.getHostAuthState();
		
		// An existing scheme on the request is left alone; preemptive setup only fills an empty
		// slot.
		if(authState.getAuthScheme() == null){
			if(lastSceme != null && lastSceme.isDomainMatch(method)){
				LOG.debug("Use previous auth sceme for digest preemtive auth");
				// A new scheme built from the saved one is installed, not the saved instance
				// itself.
				BrinoRoDigestScheme digestSceme = new BrinoRoDigestScheme(lastSceme);
				authState.setAuthScheme(digestSceme);
			}else{
				LOG.debug("No previous auth sceme known. Not using preemtive auth");
			}
		}
	}


	public void processAfterRequest(HttpMethod method){
		/* Remember the AuthScheme if we use digest 
		 * to start the authentication next time with preemtive auth 
		 */
		
		AuthState authState = method.getHostAuthState();
		if(authState != null){
			AuthScheme authScheme = authState.getAuthScheme();
			if(authScheme instanceof BrinoRoDigestScheme){
				LOG.debug("Save previous auth sceme known");
				// The saved object is the one this request used, so the nonce change below is
				// carried into the scheme built for the next request.
				lastSceme = (BrinoRoDigestScheme)authScheme;

				/* Check if there is a nextnonce for the next request */
				String nextnonce = getNextNounce(method);
				if(nextnonce != null){
					LOG.debug("Found nextnonce in Authentication-Info. Next nounce to be used: " +nextnonce);
					((BrinoRoDigestScheme)authScheme).setNonce(nextnonce);
				}
			}else{
				// Any non-digest scheme clears the memory, so the next request starts without
				// preemptive auth.
				lastSceme = null;
			}
		}else{
			// No auth state also clears it.
			lastSceme = null;
		}


	}

	/**
	 * Returns the first non-empty nextnonce value in the Authentication-Info header, matching the
	 * name case-insensitively. For example, "qop=auth, nextnonce=abc" gives "abc". It returns null
	 * when the header is absent or has no usable nextnonce.
	 */
	private String getNextNounce(HttpMethod method) {
		Header autInfoHeader = method.getResponseHeader("Authentication-Info");
		if(autInfoHeader != null){
			HeaderElement[] autInfoElements = autInfoHeader.getElements();
			for (HeaderElement element : autInfoElements) {
				if("nextnonce".equalsIgnoreCase(element.getName())){
					String nextnonce = element.getValue();
					if(nextnonce != null && !"".equals(nextnonce)){
						return nextnonce; 
					}
				}
			}
		}
		return null;
	}

}
