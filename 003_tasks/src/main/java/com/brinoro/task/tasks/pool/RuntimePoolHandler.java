/*
 * Keeps one name-to-pool map per TaskRuntime, stored as a runtime attribute and created on first
 * access. A single static lock guards lookup and creation. createRuntimePool and
 * getRuntimePoolHandler do not take the lock themselves; IPPoolInitTask calls them while holding
 * it, which keeps its check-then-create step atomic.
 */
package com.brinoro.task.tasks.pool;

import com.brinoro.task.api.TaskRuntime;

import java.util.HashMap;
import java.util.Map;

final class RuntimePoolHandler {
	private static final String RUNTIME_ATTR_NAME = "RUNTIME_POOL_HANDLER";
	private Map<String, RuntimePool> pools = new HashMap<String, RuntimePool>();
	
	private RuntimePoolHandler() {}
	
	// Use lock to ensure that RuntimePool get created only once.
	static final	Object lock = new Object();
	
	static RuntimePool getRuntimePool(final TaskRuntime runtime, String name) {
		synchronized (lock) {
			final RuntimePoolHandler poolHandler = getRuntimePoolHandler(runtime);
			return poolHandler.getRuntimePool(name);
		}
	}
	
	static RuntimePool createRuntimePool(final TaskRuntime runtime, String name) {
		final RuntimePoolHandler poolHandler = getRuntimePoolHandler(runtime);
		RuntimePool pool = new RuntimePool();
		// A second create under the same name replaces the earlier pool in the map.
		poolHandler.pools.put(name, pool);
		return pool;
	}
	
	static RuntimePoolHandler getRuntimePoolHandler(final TaskRuntime runtime) {
		RuntimePoolHandler poolHandler = (RuntimePoolHandler)runtime.getRuntimeAttribute(RUNTIME_ATTR_NAME);
		if (poolHandler == null) {
			poolHandler = new RuntimePoolHandler();
			runtime.setRuntimeAttribute(RUNTIME_ATTR_NAME, poolHandler);
		}
		return poolHandler;
	}
	
	RuntimePool getRuntimePool(String name) {
		return pools.get(name);
	}
}
