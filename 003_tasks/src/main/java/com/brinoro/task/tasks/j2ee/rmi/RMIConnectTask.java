/*
 * Looks up a remote object through the RMI registry and stores the reference in the task runtime
 * under RMI_OBJECT, so later tasks in the same sequence can use it. The three properties are
 * filled through the bean setters before execute runs. execute builds an rmi URL from them, and
 * any lookup failure is rethrown as a TaskExecuteException that names the URL.
 */
package com.brinoro.task.tasks.j2ee.rmi;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.rmi.Naming;

/**
 * Task for RMI connection. The rmi host and port as well as an object name
 */

public final class RMIConnectTask implements Task {

	private String rmiHost;
	private Integer rmiPort;
	private String objectName;

	public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
		throws TaskExecuteException {
		
		// All three properties must be set. An empty string passes this check and only fails
		// later, at lookup.
		if(rmiHost == null || rmiPort == null || objectName == null)
			throw new TaskExecuteException("One of rmiHost, rmiPort or objectName is invalid");

		String objUrl = "rmi://" + rmiHost + ":" + rmiPort + "/" + objectName;
		try {
			Object rmiObj = Naming.lookup(objUrl);
			// This is reached only after a successful lookup, so a failed lookup leaves any
			// earlier RMI_OBJECT value as it was.
			runtime.setAttribute("RMI_OBJECT", rmiObj);
		} catch(Exception e) {
			String exception = "Error during lookup: url=" + objUrl + "\n" + e;
			throw new TaskExecuteException(exception);
		}
	}

	public void setRmiHost(String rmiHost) {
		this.rmiHost = rmiHost;
	}

	public String getRmiHost() {
		return rmiHost;
	}

	public void setRmiPort(Integer rmiPort) {
		this.rmiPort = rmiPort;
	}

	public Integer getRmiPort() {
		return rmiPort;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getObjectName() {
		return objectName;
	}

}
