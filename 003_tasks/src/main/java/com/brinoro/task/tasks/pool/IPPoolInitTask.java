/*
 * Fills a named pool, once per task runtime, with IP addresses taken either from a range string
 * (or a file holding one) or from the addresses of network interfaces whose names match a pattern.
 * execute holds RuntimePoolHandler.lock for the whole check-then-create step, so concurrent runs
 * build the pool only once, and later runs find it and do nothing. parseRange picks the source,
 * then applies the exclude filter and the optional shuffle. The addresses are then pushed into the
 * RuntimePool that PoolGetTask draws from and PoolReturnTask refills.
 */
package com.brinoro.task.tasks.pool;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.tasks.pool.iputil.IPAddressRangeException;
import com.brinoro.task.tasks.pool.iputil.IPAddressUtil;
import com.brinoro.task.tasks.pool.iputil.IPList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;

public final class IPPoolInitTask implements Task {
	/**
	 * Key under which the pool is registered in the runtime's handler; PoolGetTask and
	 * PoolReturnTask must name the same pool.
	 */
	private String poolName;
	
	private String range;
	private String networkInterface;
	private boolean ipv6;
	
	private String exclude;
	private boolean shuffle;
	
	/**
	 * Reports an empty result up front. An existing pool is the only sign of earlier
	 * initialization, so settings changed after the first successful run are ignored for that
	 * runtime.
	 */
	public void execute(final TaskRuntime runtime, final TaskResultHandler resultHandler) throws TaskExecuteException {
		resultHandler.reportEmpty();
		synchronized (RuntimePoolHandler.lock) {
			RuntimePoolHandler poolHandler = RuntimePoolHandler.getRuntimePoolHandler(runtime); 
			RuntimePool pool = poolHandler.getRuntimePool(poolName);
			if (pool == null) {
				debug(runtime, "Creating new IP Pool...");
				Iterator ips = parseRange(runtime, range);
				pool = RuntimePoolHandler.createRuntimePool(runtime, poolName);
				pool.addAll(runtime, ips);
				// Parsing happens before the pool is created, so if it throws no pool is
				// registered and a later run tries again.
				if (pool.size() == 0)
					throw new TaskExecuteException("Created IP Pool: " + poolName + " is empty");
			}
		}
	}
	
	protected Iterator parseRange(final TaskRuntime runtime, String range) throws TaskExecuteException {
		IPList ipList;
		if ((range != null) && (range.trim().length() > 0))
			ipList = doParseRange( runtime, range);
		else
			ipList = doGetRangeFromInterface( runtime); 

		if ((exclude != null) && (exclude.trim().length() > 0))
			ipList.filter(exclude);
		if (shuffle) 
			ipList.shuffle();
		
		debug(runtime, "Got IP Addresses: {0}", ipList);
		if (ipList.size() == 0)
			throw new TaskExecuteException("Created IP Pool: " + poolName + " is empty");

		return ipList.iterator();
	}

	private IPList doParseRange(final TaskRuntime runtime, String range) throws TaskExecuteException {
		// If a valid absolute file path is specified: Retrieve range from file!
		String rangeToParse = range;
		// Only a string starting with "/" is tried as a file, and only if it exists and can be
		// read; otherwise the string itself goes to IPAddressUtil.parseRange as a range.
		if (range.startsWith("/") || range.startsWith("/")) {
			File file = new File(range);
			if (file.exists() && file.canRead()) {
				debug(runtime, "Reading IP range from file...");
				rangeToParse = readRangeFromFile(range);
			}
		}

		debug(runtime, "Parsing IP range...");
		try {
			return IPAddressUtil.parseRange(rangeToParse);
		} catch (IPAddressRangeException ipae) {
			throw new TaskExecuteException("Can't parse specified IP Address range: " + ipae.getMessage());
		}
	}

	private String readRangeFromFile(final String path) throws TaskExecuteException {
		File file = new File(path);
		StringBuilder contents = new StringBuilder();
		try {
			BufferedReader input =  new BufferedReader(new FileReader(file));
			try {
				String line;
				while (( line = input.readLine()) != null)
					contents.append(line);
			}
			finally {
				input.close();
			}
		}
		catch (IOException ex){
			throw new TaskExecuteException("Can't read IP range from file: " + file);
		}		
		return contents.toString();
	}

	private IPList doGetRangeFromInterface(final TaskRuntime runtime) throws TaskExecuteException {
		// Interface names are listed only when debug logging is on, which skips the two extra
		// enumerations otherwise.
		if (runtime.getLogLevel() <= TaskLog.LOG_DEBUG) {
			StringBuilder sb = new StringBuilder("Available network interfaces: ");
			for (String s : IPAddressUtil.listAvailableInterfaceNames())
				sb.append(s).append(' ');
			debug(runtime, sb.toString());
			sb = new StringBuilder("Getting IP range(s) from interfaces matching '").append(networkInterface).append("': ");
			for (String s : IPAddressUtil.listAvailableInterfaceNames()) {
				// String.matches needs the whole name to match, so e1000g[0-2] picks e1000g0
				// through e1000g2 but not e1000g10.
				if (s.matches(networkInterface))
					sb.append(s).append(' ');
			}
			debug(runtime, sb.toString());
		}
		try {
			// Failures from the interface lookup surface as RuntimeException and are rewrapped
			// with the same message, so the task reports them as an execution error.
			return IPAddressUtil.getIPList(networkInterface, ipv6);
		} catch (RuntimeException re) {
			throw new TaskExecuteException(re.getMessage());
		}
	}
	
	private void debug(final TaskRuntime runtime, String msg, Object param) {
		runtime.log(TaskLog.LOG_DEBUG, msg, param);
	}
	private void debug(final TaskRuntime runtime, String msg) {
		runtime.log(TaskLog.LOG_DEBUG, msg);
	}
	
	public String getPoolName() {
		return poolName;
	}

	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getNetworkInterface() {
		return networkInterface;
	}

	public void setNetworkInterface(String networkInterface) {
		this.networkInterface = networkInterface;
	}

	public Boolean isIpv6() {
		return ipv6;
	}

	public void setIpv6(Boolean ipv6) {
		this.ipv6 = ipv6;
	}

	public String getExclude() {
		return exclude;
	}

	public void setExclude(String exclude) {
		this.exclude = exclude;
	}

	public Boolean isShuffle() {
		return shuffle;
	}

	public void setShuffle(Boolean shuffle) {
		this.shuffle = shuffle;
	}

}
