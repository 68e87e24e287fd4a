package com.brinoro.task.runtime;

import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.log.Log;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Task runtime class used internally by the system.
 * 
 */
public interface SystemTaskRuntime extends TaskRuntime {

	/** Get runtime identifier. */
	public String getRuntimeID();

	/** Get the logger associated with this runtime. */
	public Log getLog();

	/** Set whether stop execution on error or not. */
	public void setStopOnError(boolean stopOnError);

	/** Get whether to stop execution on error or not. */
	public boolean getStopOnError();

	/** Get a reference to the internal variable map. */
	public Map<String, String> getVariableMap();

	/** Get a reference to the runtime threadpool. */
	public Executor getThreadPool();
}
