/*
 * Holds the outcome of one task run: timing, byte and transaction counters, the payload in byte,
 * string and custom form with an updated flag for each, and the status code, error, task path and
 * runtime id. Most members are plain setters and getters over these fields. getStringData lazily
 * decodes byteData into stringData, using the charset from a CustomData payload when there is one,
 * and caches the result. toString and subclasses share printTrace to format the common fields, and
 * clone copies only the field references.
 */
package com.brinoro.task.result;

import com.brinoro.task.runtime.exec.TaskExecNode;

import java.io.Serializable;

/**
 * A simple generic storage implementation of a TaskResult. After this result object has been passed on by an executed task,
 * the data stored in it is not modified in one way or another. A result object must not be passed on by more than one
 * task.
 */
public class BasicTaskResult implements TaskResult, Serializable, Cloneable {
	/**
	 * One shared instance whose fields start at the defaults below: times -1, counters 0, status
	 * STATUS_UNDEF.
	 */
	public static final BasicTaskResult EMPTY = new BasicTaskResult();
	
	/**
	 * -1 marks a time that has not been set; clear() restores it, and addExecuteTime adds onto
	 * whatever value is stored.
	 */
	protected long execTime = -1;
	protected long finishTime = -1;
	protected long bytesRead;
	protected long bytesWritten;
	protected long numTransactions;
	protected byte[] byteData;
	/**
	 * The updated flags are set separately from the data they describe, and clear() leaves all
	 * three unchanged.
	 */
	protected boolean byteDataUpdated;
	protected StringBuffer stringData;
	protected boolean stringDataUpdated;
	protected Object customData;
	protected boolean customDataUpdated;
	/*
	 * Status
	 */
	public static final int STATUS_UNDEF = 0;
	public static final int STATUS_OK = 1;
	public static final int STATUS_TIMEOUT = 2;
	public static final int STATUS_FAILED = 3;
	public static final int STATUS_NOTEXECUTED_CONDITION = 5;
	/**
	 * The codes are not in declaration order: ERROR is 4 and CONDITION is 5.
	 */
	public static final int STATUS_NOTEXECUTED_ERROR = 4;
	/**
	 * getExecutionStatusAsString has no case for this code, so it falls to the default branch and
	 * is shown as "UNDEF".
	 */
	public static final int STATUS_OK_IGNORE = 6;

	private TaskExecNode taskExecNode;
	private int executionStatus;
	private TaskExecutionError executionError;
	protected String runtimeID;
	private TaskPath taskPath;
	/**
	 * Milliseconds; null means no sleep time was given.
	 */
	private Integer sleepTime;

	/**
	 * Clear all data (executionStatus is reset with STATUS_UNDEF).
	 */
	public void clear() {
		// Counters go to 0, times to -1, and data, error, path and runtime id to null;
		// taskExecNode, sleepTime and the updated flags keep their values.
		bytesRead = 0;
		bytesWritten = 0;
		execTime = -1;
		finishTime = -1;
		numTransactions = 0;

		byteData = null;
		stringData = null;
		customData = null;

		executionStatus = STATUS_UNDEF;
		executionError = null;
		taskPath = null;
		runtimeID = null;
	}

	public void setTask(TaskExecNode task) {
		taskExecNode = task;
	}

	public void setExecuteTime(long time) {
		this.execTime = time;
	}

	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}

	public void setBytesRead(long bytes) {
		this.bytesRead = bytes;
	}

	public void setBytesWritten(long bytes) {
		this.bytesWritten = bytes;
	}

	public void setNumTransactions(long num) {
		this.numTransactions = num;
	}

	public void setByteData(byte[] data) {
		this.byteData = data;
	}

	public void setIsByteDataUpdated(boolean flag) {
		this.byteDataUpdated = flag;
	}

	public void setStringData(StringBuffer str) {
		this.stringData = str;
	}

	public void setIsStringDataUpdated(boolean flag) {
		this.stringDataUpdated = flag;
	}

	public void setCustomData(Object data) {
		this.customData = data;
	}

	public void setIsCustomDataUpdated(boolean flag) {
		this.customDataUpdated = flag;
	}

	public void setExecutionStatus(int status) {
		executionStatus = status;
	}

	public void setExecutionError(TaskExecutionError error) {
		executionError = error;
	}

	public void setTaskPath(TaskPath taskPath) {
		this.taskPath = taskPath;
	}

	public void setRuntimeID(String runtimeID) {
		this.runtimeID = runtimeID;
	}

	public long getExecuteTime() {
		return execTime;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public long getBytesRead() {
		return bytesRead;
	}

	public long getBytesWritten() {
		return bytesWritten;
	}

	public long getTransactions() {
		return numTransactions;
	}

	public byte[] getByteData() {
		return byteData;
	}

	public boolean isByteDataUpdated() {
		return byteDataUpdated;
	}

	public StringBuffer getStringData() {
		// Stored string data wins; otherwise the byte data is decoded once and the result is kept
		// in stringData.
		if (stringData != null) {
			return stringData;
		} else if (byteData != null) {
			// A CustomData payload supplies the charset, for example one parsed from an HTTP
			// Content-Type; a null charset from it keeps the ISO-8859-1 default.
			String charset = CustomData.DEFAULT_CHARSET;
			if (customData != null && (customData instanceof CustomData)) {
				String custCharset = ((CustomData) customData).getCharset();
				if (custCharset != null)
					charset = custCharset;
			}
			// An unknown charset name such as "bogus" makes the String constructor throw, so
			// decoding is retried with ISO-8859-1; if that also fails, stringData stays null and
			// null is returned.
			try {
				stringData = new StringBuffer(new String(byteData, charset));
			} catch (Exception cex) {
				try {
					stringData = new StringBuffer(new String(byteData, CustomData.DEFAULT_CHARSET));
				} catch (Exception ex2) {
				}
			}
			// Because the decoded text is cached, a later setByteData call does not change what
			// this method returns until stringData is reset.
			return stringData;
		} else {
			return null;
		}
	}

	public boolean isStringDataUpdated() {
		return stringDataUpdated;
	}

	public Object getCustomData() {
		return customData;
	}

	public boolean isCustomDataUpdated() {
		return customDataUpdated;
	}

	public TaskExecNode getTask() {
		return taskExecNode;
	}

	public int getExecutionStatus() {
		return executionStatus;
	}

	public TaskExecutionError getExecutionError() {
		return executionError;
	}
	
	public TaskPath getTaskPath() {
		return taskPath;
	}

	public String getRuntimeID() {
		return runtimeID;
	}
	
	/**
	 * Get the sleep time computed by the executing task.
	 * 
	 * @return The sleep time in milliseconds, or <code>null</code> if no sleep time has been specified
	 */
	public Integer getSleepTime() {
		return sleepTime;
	}

	/**
	 * Set the sleep time.
	 * 
	 * @param sleepTime The sleep time in millisecond, or <code>null</code> to vanish it
	 */
	public void setSleepTime(Integer sleepTime) {
		this.sleepTime = sleepTime;
	}

	public void addExecuteTime(long time) {
		// Accumulates, so two calls adding 30 and 20 onto a start value of 0 give 50.
		this.execTime += time;
	}

	/**
	 * A description of this object.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("BasicTaskResult:\n");
		printTrace(buf);
		return buf.toString();
	}
	
	public String getExecutionStatusAsString() {
		String execStat;
		switch (executionStatus) {
			case STATUS_OK:
				execStat = "OK";
				break;
			case STATUS_TIMEOUT:
				execStat = "TIMEOUT";
				break;
			case STATUS_FAILED:
				execStat = "FAILED";
				break;
			case STATUS_NOTEXECUTED_ERROR:
				execStat = "NOT EXECUTED - ERROR";
				break;
			case STATUS_NOTEXECUTED_CONDITION:
				execStat = "NOT EXECUTED - CONDITION FALSE";
				break;
			default:
				execStat = "UNDEF";
		}
		
		return execStat;
	}

	/**
	 * Protected so a subclass can write its own header line first and then reuse this body, as
	 * SequenceResult does; the output ends after the exec time with no trailing newline.
	 */
	protected void printTrace(StringBuffer buf) {
		if (taskPath != null) {
			buf.append("Task Path: ")
				.append(taskPath.getUniquePathName()).append("\n");
		}
		if (runtimeID != null) {
			buf.append("Runtime: ")
				.append(runtimeID).append("\n");
		}
		buf.append("  Exec status: ")
		.append(getExecutionStatusAsString())
			.append("\n");
		if (executionError != null) {
			buf.append("   (")
				.append(executionError.getErrorMessage())
				.append(")\n");
		}
		buf.append("  Exec time: ")
			.append(execTime);
	}
	
	public Object clone() {
		try {
			// Object.clone copies field values only, so the byte array, StringBuffer, custom data,
			// task path and error are shared with the original.
			BasicTaskResult btr = (BasicTaskResult)super.clone();
			return btr;
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
