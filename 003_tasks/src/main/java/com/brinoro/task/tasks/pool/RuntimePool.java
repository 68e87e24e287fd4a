/*
 * Shared first-in-first-out store of strings with a blocking take: values are appended at the end
 * and removed from the front under the pool's own monitor. Each add calls notifyAll, so threads
 * blocked in pop wake and re-check. For example, a pool [a, b, c] that hands out a and then gets
 * it back becomes [b, c, a].
 */
package com.brinoro.task.tasks.pool;

import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskRuntime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class RuntimePool {
	private List<String> stack = new ArrayList<String>();
	
	synchronized void addAll(final TaskRuntime runtime, Iterator iterator) {
		pushAll(runtime, iterator);
	}
	
	String getNext(final TaskRuntime runtime, int timeout) throws TaskExecuteException {
		return (String)pop(runtime, timeout);
	}
	
	void pushBack(final TaskRuntime runtime, String str) {
		push(runtime, str);
	}
	
	synchronized int size() {
		return stack.size();
	}
	
	private synchronized void pushAll(final TaskRuntime runtime, Iterator iterator) {
		while (iterator.hasNext()) {
			Object o = iterator.next();
			debug(runtime, "RuntimePool: Adding object: {0}", o);
			// Elements are stored as their toString text, so items that are not strings are kept
			// in text form.
			stack.add(o.toString());
		}
		notifyAll();
	}
	
	private synchronized void push(final TaskRuntime runtime, String str) {
		debug(runtime, "RuntimePool: Push value: {0}", str);
		stack.add(str);
		notifyAll();
	}
	
	private Object pop(final TaskRuntime runtime, int timeout) throws TaskExecuteException {
		debug(runtime, "RuntimePool: pop timeout: {0}", timeout);
		// Gives up 100 ms early so the failure comes before the caller's own timeout. With a
		// timeout of 0 or less than 100, endTime is already past, so an empty pool fails at
		// once with a timeout.
		final long endTime = (System.currentTimeMillis() + timeout) - 100;
		boolean isWaiting = false;
		synchronized (this) {
			// The loop condition is re-checked after every wakeup, so a spurious wakeup, an
			// interrupt or a value taken by another waiter just leads to another pass of the loop.
			while (stack.isEmpty()) {
				long waitTime = endTime - System.currentTimeMillis();
				try {
					if (!isWaiting) {
						warning(runtime, "RuntimePool: Warning: Waiting for value to be available...");
						isWaiting = true;
					}
					if (timeout < 0)
						wait();
					else if (waitTime <= 0)
						throw new TaskExecuteException("RuntimePool: Timeout waiting for object.");
					else
						wait(waitTime);
					// This check runs before the loop condition, so a value that arrives after
					// endTime still ends in a timeout.
					if (timeout >= 0 && System.currentTimeMillis() > endTime)
						throw new TaskExecuteException("RuntimePool: Timeout waiting for object.");
				}
				catch (InterruptedException e) {
					// re-check again
				}
			}
			if (isWaiting)
				warning(runtime, "RuntimePool: got available value.");
			return stack.remove(0);
		}
	}
	
	private void debug(final TaskRuntime runtime, String msg, Object o) {
		runtime.log(TaskLog.LOG_DEBUG, msg, o);
	}
	
	/**
	 * Waiting messages are logged at LOG_ERROR rather than at debug level.
	 */
	private void warning(final TaskRuntime runtime, String msg) {
		runtime.log(TaskLog.LOG_ERROR, msg);
	}
}
