package com.brinoro.task.datasource;

/**
 * Thrown from DataSource's.
 */
public class DataSourceException extends Exception
{

	/**
	 * Creates a DataSourceException with the specified detail message.
	 *
	 * @param msg The detail message (which is saved for later retrieval by
	 *            the Throwable.getMessage() method)
	 */
	public DataSourceException(String msg)
	{
		// The message is the only detail kept. No cause is chained.
		super(msg);
	}
}
