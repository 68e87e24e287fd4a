package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * This task changes HTTPContext to bind to the specified localHost
 * when opening new connections.
 * Used to change local IP address/host without using HttpInitTask
 * and the overhead required to initialize a new HTTP client.
 */
public final class HttpSetLocalAddressTask implements Task {

	/** local address to be used when connecting to target */
	private String localHost;

	/**
	 * Creates a new Task for setting the local address for new connections.
	 */
	public HttpSetLocalAddressTask() {
	}

	/**
	 * Sets the local address to be used by the http context for new connections.
	 * @exception TaskExecuteException if errors occur during execution.
	 */
	public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
		throws TaskExecuteException {

		// The empty result is reported first, so an unknown host is raised as an exception rather
		// than as a result.
		resultHandler.reportEmpty();
		// get http context (create if not available)
		HttpContext cntx = this.getHttpContext(runtime, resultHandler);

		// check for local adress to be set (empty=no local address)
		if (this.localHost != null && this.localHost.length() > 0) {
			// A null or empty host leaves the context's current local address unchanged rather
			// than clearing it.
			try {
				// A host name may trigger a name lookup here; an IP literal is parsed without one.
				InetAddress localAddr = InetAddress.getByName(this.localHost);
				cntx.setLocalAddress(localAddr);
			} catch (UnknownHostException ex) {
				// Only the lookup message is kept, so the host name appears only if the exception
				// message includes it.
				throw new TaskExecuteException(
					"Can't set local address: " + ex.getMessage());
			}
		}
	}

	/**
	 * Returns the current http context. Creates an empty http context, if none is
	 * available.
	 * @param runtime current task runtime
	 * @param resultHandler current result handler
	 * @return the HttpContext
	 */
	protected HttpContext getHttpContext(
		TaskRuntime runtime,
		TaskResultHandler resultHandler) {

		// Creates and stores a context only when the runtime has none, so later HTTP tasks pick up
		// the local address set here.
		HttpContext cntx = HttpContext.getHttpContext(runtime);
		if (cntx == null) {
			cntx = new HttpContext(resultHandler.shouldCountBytes());
			HttpContext.setHttpContext(runtime, cntx);
		}
		return cntx;
	}

	/**
	 * Sets the local host. Syntax: hostname or hostip
	 * @param host the local host to set
	 */
	public void setLocalHost(String host) {
		this.localHost = host;
	}

	/**
	 * Returns the local host. Syntax: hostname or hostip
	 * @return the local address to be set
	 */
	public String getLocalHost() {
		return this.localHost;
	}

}
