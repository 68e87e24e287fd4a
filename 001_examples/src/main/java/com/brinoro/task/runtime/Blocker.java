/*
 * Stands between a task and the real runtime and result handler, implementing both interfaces by
 * forwarding each call after checking a blocked flag. Once setBlocked(true) has been called, every
 * forwarding method throws BlockedException instead of touching the wrapped objects.
 * BasicTaskRuntime's wrapped executor swallows that exception for work run on its thread pool.
 * Most methods are synchronized on this instance, so a synchronized call in progress finishes
 * before setBlocked can take the lock and change the flag.
 */
package com.brinoro.task.runtime;

import com.brinoro.task.log.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Wrapper around the runtime and result handler used during task execution.
 * If blocking is set on this instance, any calls to the wrapped classes will
 * be blocked and a {@link BlockedException} will be thrown.
 */
public final class Blocker implements SystemTaskRuntime, SystemResultHandler {

	/** Thrown when calling methods on a blocked runtime. */
	public static class BlockedException extends RuntimeException {
	}

	/**
	 * The wrapped runtime and handler; calls reach them only while the blocked flag is false.
	 */
	private SystemTaskRuntime runtime;
	private SystemResultHandler resultHandler;
	/**
	 * Starts false, so a new Blocker forwards every call until setBlocked(true) is called.
	 */
	private boolean blocked;

	public Blocker(SystemTaskRuntime runtime, SystemResultHandler resultHandler) {
		this.runtime = runtime;
		this.resultHandler = resultHandler;
		blocked = false;
	}

	/**
	 * Being synchronized, this waits for any synchronized forwarding call already running on this
	 * instance; every call after it returns sees the new value. Passing false again resumes
	 * forwarding.
	 */
	public synchronized void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public synchronized boolean isBlocked() {
		return blocked;
	}

	/**
	 * An unchecked exception, rather than a return flag, lets each forwarding method stay a plain
	 * pass-through, and the exception propagates out of whatever task code made the call.
	 */
	private void checkBlocked() {
		if (blocked)
			throw new BlockedException();
	}

	// task runtime
	public synchronized void log(String msg) {
		// The check runs before the delegate call, so a blocked instance passes nothing on, not
		// even a log message.
		checkBlocked();
		runtime.log(msg);
	}

	public synchronized void log(int level, String msg) {
		checkBlocked();
		runtime.log(level, msg);
	}

	public synchronized void log(int level, String msg, Object param) {
		checkBlocked();
		runtime.log(level, msg, param);
	}

	public synchronized void log(int level, String msg, Object[] params) {
		checkBlocked();
		runtime.log(level, msg, params);
	}

	public synchronized void log(int level, String msg, Throwable thrown) {
		checkBlocked();
		runtime.log(level, msg, thrown);
	}

	public synchronized int getLogLevel() {
		checkBlocked();
		return runtime.getLogLevel();
	}

	public synchronized Object getAttribute(String name) {
		checkBlocked();
		return runtime.getAttribute(name);
	}

	public synchronized Object setAttribute(String name, Object value) {
		checkBlocked();
		return runtime.setAttribute(name, value);
	}

	public synchronized Object removeAttribute(String name) {
		checkBlocked();
		return runtime.removeAttribute(name);
	}

	public synchronized Iterator listAttributeNames() {
		checkBlocked();
		return runtime.listAttributeNames();
	}

	public synchronized void clearAttributes() {
		checkBlocked();
		runtime.clearAttributes();
	}

	public synchronized Object getRuntimeAttribute(String name) {
		checkBlocked();
		return runtime.getRuntimeAttribute(name);
	}

	public synchronized Object setRuntimeAttribute(String name, Object value) {
		checkBlocked();
		return runtime.setRuntimeAttribute(name, value);
	}

	public synchronized Object removeRuntimeAttribute(String name) {
		checkBlocked();
		return runtime.removeRuntimeAttribute(name);
	}

	public synchronized Iterator listRuntimeAttributeNames() {
		checkBlocked();
		return runtime.listRuntimeAttributeNames();
	}

	public synchronized void clearRuntimeAttributes() {
		checkBlocked();
		runtime.clearRuntimeAttributes();
	}

	public synchronized String getVariable(String name) {
		checkBlocked();
		return runtime.getVariable(name);
	}

	public synchronized String setVariable(String name, String value) {
		checkBlocked();
		return runtime.setVariable(name, value);
	}

	public synchronized String removeVariable(String name) {
		checkBlocked();
		return runtime.removeVariable(name);
	}

	public synchronized Iterator listVariableNames() {
		checkBlocked();
		return runtime.listVariableNames();
	}

	public synchronized void clearVariables() {
		checkBlocked();
		runtime.clearVariables();
	}

	// system task runtime
	public synchronized String getRuntimeID() {
		checkBlocked();
		return runtime.getRuntimeID();
	}

	public synchronized Log getLog() {
		checkBlocked();
		return runtime.getLog();
	}

	/**
	 * This method is not synchronized, and neither are getStopOnError, getVariableMap,
	 * getThreadPool and getLastException, so none of them waits on the lock that setBlocked takes;
	 * each still runs the blocked check first.
	 */
	public void setStopOnError(boolean stopOnError) {
		checkBlocked();
		runtime.setStopOnError(stopOnError);
	}

	public boolean getStopOnError() {
		checkBlocked();
		return runtime.getStopOnError();
	}

	public Map<String, String> getVariableMap() {
		checkBlocked();
		return runtime.getVariableMap();
	}

	/**
	 * The executor comes from the wrapped runtime. With BasicTaskRuntime it is the wrapper that
	 * ignores BlockedException, so submitted work that later calls this Blocker while it is
	 * blocked ends quietly.
	 */
	public Executor getThreadPool() {
		checkBlocked();
		return runtime.getThreadPool();
	}

	// result handler
	public synchronized boolean shouldCountBytes() {
		checkBlocked();
		return resultHandler.shouldCountBytes();
	}

	public synchronized int getExecuteTimeout() {
		checkBlocked();
		return resultHandler.getExecuteTimeout();
	}

	public synchronized void pauseTimer() {
		checkBlocked();
		resultHandler.pauseTimer();
	}

	public synchronized void resumeTimer() {
		checkBlocked();
		resultHandler.resumeTimer();
	}

	public synchronized void reportExecuteTime(long millis) {
		checkBlocked();
		resultHandler.reportExecuteTime(millis);
	}

	public synchronized void reportEmpty() {
		checkBlocked();
		resultHandler.reportEmpty();
	}

	public synchronized void reportBytesRead(long bytes) {
		checkBlocked();
		resultHandler.reportBytesRead(bytes);
	}

	public synchronized void reportBytesWritten(long bytes) {
		checkBlocked();
		resultHandler.reportBytesWritten(bytes);
	}

	public synchronized void reportNumTransactions(long tran) {
		checkBlocked();
		resultHandler.reportNumTransactions(tran);
	}

	public synchronized void setByteData(byte[] data) {
		checkBlocked();
		resultHandler.setByteData(data);
	}

	public synchronized byte[] getByteData() {
		checkBlocked();
		return resultHandler.getByteData();
	}

	public synchronized void setStringData(StringBuffer data) {
		checkBlocked();
		resultHandler.setStringData(data);
	}

	public synchronized StringBuffer getStringData() {
		checkBlocked();
		return resultHandler.getStringData();
	}

	public synchronized void setCustomData(Object data) {
		checkBlocked();
		resultHandler.setCustomData(data);
	}

	public synchronized Object getCustomData() {
		checkBlocked();
		return resultHandler.getCustomData();
	}

	public synchronized void startTimer() {
		checkBlocked();
		resultHandler.startTimer();
	}

	public synchronized void stopTimer() {
		checkBlocked();
		resultHandler.stopTimer();
	}

	public synchronized void clearTimer() {
		checkBlocked();
		resultHandler.clearTimer();
	}

	public synchronized long getTimer() {
		checkBlocked();
		return resultHandler.getTimer();
	}

	public synchronized void setCountBytes(boolean countBytes) {
		checkBlocked();
		resultHandler.setCountBytes(countBytes);
	}

	public synchronized void setExecuteTimeout(int timeout) {
		checkBlocked();
		resultHandler.setExecuteTimeout(timeout);
	}
	
	public Throwable getLastException() {
		checkBlocked();
	    return resultHandler.getLastException();
	}
}
