/*
 * Takes the next value from a named pool, waiting while the pool is empty, and stores it in a
 * runtime variable for later steps and for PoolReturnTask to hand back.
 */
package com.brinoro.task.tasks.pool;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

public final class PoolGetTask implements Task {
	private String poolName;
	private String variableName;
	
	public void execute(final TaskRuntime runtime, final TaskResultHandler resultHandler) throws TaskExecuteException {
		resultHandler.reportEmpty();
		// The pool exists only after IPPoolInitTask has run with the same name on this runtime.
		RuntimePool pool = RuntimePoolHandler.getRuntimePool(runtime, poolName);
		if (pool == null)
			throw new TaskExecuteException("No Pool with name: " + poolName + " defined.");
		
		// The task's execute timeout bounds the wait. RuntimePool.pop gives up 100 ms before it,
		// and a negative timeout waits with no limit.
		int timeout = resultHandler.getExecuteTimeout();
		String value = pool.getNext(runtime, timeout);
		debug(runtime, "Got next value from pool: {0}", value);
		runtime.setVariable(variableName, value);
		debug(runtime, "Saved using variable name: {0}", variableName);
	}
	
	private void debug(final TaskRuntime runtime, String msg, Object param) {
		runtime.log(TaskLog.LOG_DEBUG, msg, param);
	}

	public String getPoolName() {
		return poolName;
	}

	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}

	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

}
