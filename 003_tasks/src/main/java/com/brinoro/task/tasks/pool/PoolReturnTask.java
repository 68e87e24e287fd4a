/*
 * Puts the value held in a runtime variable back into a named pool. The value goes to the end of
 * the queue and wakes any PoolGetTask waiting on that pool.
 */
package com.brinoro.task.tasks.pool;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

public final class PoolReturnTask implements Task {
	private String poolName;
	private String variableName;

	public void execute(final TaskRuntime runtime, final TaskResultHandler resultHandler) throws TaskExecuteException {
		resultHandler.reportEmpty();
		RuntimePool pool = RuntimePoolHandler.getRuntimePool(runtime, poolName);
		if (pool == null)
			throw new TaskExecuteException("No Pool with name: " + poolName + " defined.");

		// The variable is left set and the value is not checked against the pool's contents, so
		// returning the same variable twice adds the value twice.
		String value = runtime.getVariable(variableName);
		if (value == null)
			throw new TaskExecuteException("No variable defined with name: " + variableName);
		
		log(runtime, "Push back value: {0}", value);
		pool.pushBack(runtime, value);
	}
	
	private void log(final TaskRuntime runtime, String msg, Object param) {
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
