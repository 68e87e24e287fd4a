package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.io.File;

/**
 * This class is used to define a SSL Client Certificate
 * used by Http tasks using HTTPS/SSL.
 */
public final class HttpSSLClientCertificateTask implements Task {

	/** Pass phrase for client certificate */
	private String keyStorePassword;
	/** Path to client certificate (in P12 format) */
	private String keyStorePath;

	//	creates a new SSL Client Certificate Task.
	public HttpSSLClientCertificateTask() {
	}

	/**
	 * Defines the SSL client certificate.
	 * @exception TaskExecuteException if errors occur during execution.
	 */
	public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
		throws TaskExecuteException {
		// The empty result is reported before any check, so a failure below is raised as an
		// exception rather than as a result.
		resultHandler.reportEmpty();

		// Reuses the context stored on the runtime so the certificate applies to HTTP tasks run
		// later in the same sequence; a new context is stored only when none exists yet.
		HttpContext cntx = HttpContext.getHttpContext(runtime);
		if (cntx == null) {
			cntx = new HttpContext(resultHandler.shouldCountBytes());
			HttpContext.setHttpContext(runtime, cntx);
		}

		// A null path makes this constructor throw NullPointerException rather than the
		// TaskExecuteException below.
		File file = new File(keyStorePath);
		// An unreadable or missing file fails here with the path in the message, before the
		// context is changed.
		if (!file.canRead()) {
		  throw new TaskExecuteException("Can't read client certificate file: " + keyStorePath);
		}
		// The password is passed as given; it may be null or empty.
		cntx.setSSLCLientCertificate(runtime, keyStorePath, keyStorePassword);
	}

	/**
	 * Returns the path to the client certificate (in PKCS12 format).
	 * @return the key store path
	 */
	public String getKeyStorePath() {
		return this.keyStorePath;
	}

	/**
	 * Key password/phrase (pass phrase) for client certificate.
	 * @return the key password/phrase (pass phrase) for the client certificate
	 */
	public String getKeyStorePassword() {
		return this.keyStorePassword;
	}

	/**
	 * Path to the client certificate (in PKCS12 format), i.e. the key store
	 * which should be used for client cert authentication.
	 * @param keyStorePath the key store path to set
	 */
	public void setKeyStorePath(String keyStorePath) {
		this.keyStorePath = keyStorePath;
	}

	/**
	 * Pass phrase/password for client certificate.
	 * @param keyStorePassword the key password to set
	 */
	public void setKeyStorePassword(String keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}

}
