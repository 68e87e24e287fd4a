/*
 * Holds the per-execution state behind the task runtime interface: a log, scenario attributes,
 * string variables, a caller-supplied runtime attribute map and the stop-on-error flag. Most
 * methods pass straight through to the logger or to one of the maps, so their results follow
 * java.util.Map: setters and removers return the previous value, or null if there was none. The
 * thread pool given to the constructor is wrapped, so a task that ends with a
 * Blocker.BlockedException finishes quietly instead of passing the exception to the underlying
 * executor.
 */
package com.brinoro.task.runtime;

import com.brinoro.task.api.TaskLog;
import com.brinoro.task.log.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Task runtime created internally by the system.
 * <p>
 * This runtime maintains the state (log, attributes, variables) of an
 * execution.
 * <p>
 * The {@link Executor} provided in the constructor is wrapped, so that tasks
 * interrupted by a blocked runtime end silently.
 */
public final class BasicTaskRuntime implements SystemTaskRuntime {

	private String runtimeID;
	private Map<String, Object> scenarioMap;
	private Map<String, String> scenarioVariables;
	private Map<String, String> readOnlyVarMap;
	/**
	 * Supplied by the caller and kept by reference, not copied, so runtime attributes are shared
	 * with any other holder of the map, and clearRuntimeAttributes empties it for them too.
	 */
	private Map<String, Object> runtimeMap;
	private Log logger;
	private Executor threadPool;
	private boolean stopOnError;

	public BasicTaskRuntime(String runtimeID, Map<String, Object> runtimeMap, Log logger,
			Executor threadPool) {
		this.runtimeID = runtimeID;
		this.runtimeMap = runtimeMap;
		this.logger = logger;
		this.threadPool = new BlockableExecutor(threadPool);
		scenarioMap = new HashMap<String, Object>();
		scenarioVariables = new HashMap<String, String>();
		// An unmodifiable view, not a copy: later setVariable and clearVariables calls show
		// through it, and a caller of getVariableMap that tries to write gets an
		// UnsupportedOperationException.
		readOnlyVarMap = Collections.unmodifiableMap(scenarioVariables);
		// Execution continues past failing tasks unless a caller turns this on; the executor test
		// asserts this default.
		stopOnError = false;
	}

	public String getRuntimeID() {
		return runtimeID;
	}

	public void setLogLevel(int newLevel) {
		logger.setLogLevel(newLevel);
	}

	public int getLogLevel() {
		return logger.getLogLevel();
	}

	public Log getLog() {
		return logger;
	}

	public void setStopOnError(boolean stopOnError) {
		this.stopOnError = stopOnError;
	}

	public boolean getStopOnError() {
		return stopOnError;
	}

	public Map<String, String> getVariableMap() {
		return readOnlyVarMap;
	}

	public Executor getThreadPool() {
		return threadPool;
	}

	/**
	 * Plain messages are logged at TaskLog.LOG_INFO; the level overloads cover any other level.
	 */
	public void log(String msg) {
		logger.log(TaskLog.LOG_INFO, msg);
	}

	public void log(int level, String msg) {
		logger.log(level, msg);
	}

	public void log(int level, String msg, Object param) {
		logger.log(level, msg, param);
	}

	public void log(int level, String msg, Object params[]) {
		logger.log(level, msg, params);
	}

	public void log(int level, String msg, Throwable thrown) {
		logger.log(level, msg, thrown);
	}

	public Object getAttribute(String name) {
		return scenarioMap.get(name);
	}

	public Object setAttribute(String name, Object value) {
		return scenarioMap.put(name, value);
	}

	public Object removeAttribute(String name) {
		return scenarioMap.remove(name);
	}

	@SuppressWarnings("unchecked")
	public Iterator listAttributeNames() {
		// The iterator walks the live HashMap key set, so changing attributes while iterating
		// makes it fail fast with ConcurrentModificationException, and its remove() deletes the
		// attribute itself.
		return scenarioMap.keySet().iterator();
	}

	public void clearAttributes() {
		scenarioMap.clear();
	}

	public Object getRuntimeAttribute(String name) {
		return runtimeMap.get(name);
	}

	public Object setRuntimeAttribute(String name, Object value) {
		return runtimeMap.put(name, value);
	}

	public Object removeRuntimeAttribute(String name) {
		return runtimeMap.remove(name);
	}

	@SuppressWarnings("unchecked")
	public Iterator listRuntimeAttributeNames() {
		return runtimeMap.keySet().iterator();
	}

	public void clearRuntimeAttributes() {
		runtimeMap.clear();
	}

	public String getVariable(String name) {
		return scenarioVariables.get(name);
	}

	public String setVariable(String name, String value) {
		return scenarioVariables.put(name, value);
	}

	public String removeVariable(String name) {
		return scenarioVariables.remove(name);
	}

	@SuppressWarnings("unchecked")
	public Iterator listVariableNames() {
		return scenarioVariables.keySet().iterator();
	}

	public void clearVariables() {
		scenarioVariables.clear();
	}

	/**
	 * A layer over any existing {@link Executor}. If a task run by the
	 * {@link Executor} calls a blocked runtime, the resulting
	 * {@link Blocker.BlockedException} is just ignored.
	 */
	private static class BlockableExecutor implements Executor {

		private Executor executor;

		private BlockableExecutor(Executor executor) {
			this.executor = executor;
		}

		/**
		 * Only BlockedException is swallowed; any other exception from the command still
		 * propagates as it would from the wrapped executor.
		 */
		public void execute(final Runnable command) {
			executor.execute(new Runnable() {
				public void run() {
					try {
						command.run();
					} catch (Blocker.BlockedException e) {
						// ignore this call
					}
				}
			});
		}
	}
}
