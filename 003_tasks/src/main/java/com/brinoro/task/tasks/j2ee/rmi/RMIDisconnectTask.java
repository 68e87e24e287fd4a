package com.brinoro.task.tasks.j2ee.rmi;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

/**
 * Task for RMI disconnection. The runtime attribute RMI_OBJECT, that
 * was set during connection, will be set to null.
 */
public final class RMIDisconnectTask implements Task {

	/**
	 * Disconnecting only drops the stored reference; no remote call is made.
	 */
	public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
		throws TaskExecuteException {
		
		Object rmiObj = runtime.getAttribute("RMI_OBJECT");
		// Disconnecting twice, or without a connect, fails here.
		if(rmiObj == null)
			throw new TaskExecuteException("Not connected to any RMI Object!");
		
		runtime.setAttribute("RMI_OBJECT", null);
	}

}
