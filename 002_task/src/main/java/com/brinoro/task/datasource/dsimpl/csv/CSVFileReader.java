package com.brinoro.task.datasource.dsimpl.csv;

import com.brinoro.task.datasource.DataSourceException;
import com.brinoro.task.datasource.model.ElementDescriptor;

import java.io.File;

/**
 * Gives per-name cursors over CSV columns. Each element name keeps its own row position.
 */
interface CSVFileReader {
	
	/**
	 * Must succeed before any other method is used. Each descriptor binds a name to a zero-based
	 * column index.
	 */
	public void open(File file, char fieldSeparator, ElementDescriptor[] elements) 
	throws DataSourceException;

	/** Closes the CSV file */
	public void close() throws DataSourceException;

	/** Returns the number of columns in the file */
	public int getNoOfColumns() throws DataSourceException;

	/** Resets the column value */
	public void reset(String element) throws DataSourceException;
	
	/** Gets the current column value */
	public String getValue(String element) throws DataSourceException;
	
	/** Gets the next column value */
	public String getNextValue(String element) throws DataSourceException;
	
	/** Gets the previous column value */
	public String getPreviusValue(String element) throws DataSourceException;
	
	/** Gets a random column value */
	public String getRandomValue(String element) throws DataSourceException;

}
