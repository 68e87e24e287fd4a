package com.brinoro.task.result;

/**
 * Interface to be implemented by generic task execution result objects.
 */
public interface TaskResult {
	/**
	 * Get the execution time of the task. No unit is supposed.<br>
	 */
	public long getExecuteTime();

	/**
	 * Get the finish time of the execution.
	 */
	public long getFinishTime();

	/**
	 * Get the number of bytes read. No unit is supposed.<br>
	 * 
	 */
	public long getBytesRead();

	/**
	 * Get the number of bytes written. No unit is supposed.<br>
	 * 
	 */
	public long getBytesWritten();

	/**
	 * Get the number of transactions. No unit is supposed.<br>
	 * 
	 */
	public long getTransactions();

	/**
	 * Get the read data as a byte array. For performance reasons, the implementation may
	 * decide not to store it (<code>null</code> is returned then).<br>
	 * 
	 */
	public byte[] getByteData();

	/**
	 * Get the read data as a character string. If the defining task reads
	 * the data and stores it as a byte array only, this must be converted
	 * to a String. For performance reasons, the implementation may decide
	 * not to store the data as a string (in which case <code>null</code> is
	 * returned).<br>
	 * 
	 */
	public StringBuffer getStringData();

	/**
	 * Get the custom data read or written by the defining task. For performance
	 * reasons, the implementation may decide not to store the data (in which case
	 * <code>null</code> is returned).<br>
	 * 
	 */
	public Object getCustomData();

}
