package com.brinoro.task.datasource.dsimpl.csv;

import com.brinoro.task.datasource.DataSourceException;
import com.brinoro.task.datasource.model.ElementDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

/**
 * CSVFileReader implementation that stores the entire csv file into memory
 */
class CSVMemoryFileReader implements CSVFileReader {
	/**
	 * Shared by all instances. It is used only by getRandomValue.
	 */
	private static Random random = new Random();
	private CSVParser csvParser;
	private Hashtable columnHandlers;
	private int noOfRows;
	
	/** Opens the specified csv file */
	public void open(File file, char fieldSeparator, ElementDescriptor[] elements) throws DataSourceException {
		try {
			parseFile(file, fieldSeparator);
		} catch (IOException ex) {
			throw new DataSourceException(ex.getMessage());
		}
		
		// Handlers are built after parsing, so noOfRows is already set when navigation starts.
		createColumnHandlers(elements);
	}
	
	/** Closes the csv file */
	public void close() throws DataSourceException {
	}

	/** Returns the number of columns in the file */
	public int getNoOfColumns() throws DataSourceException {
		// The count comes from the first line only. An empty file gives 0.
		String[] values = csvParser.getLine(0);
		if (values != null) {
			return values.length;
		} else {
			return 0;
		}
	}

	/** Resets the field pointer */
	public void reset(String element) throws DataSourceException {
		ColumnHandler ch = getColumnHandler(element);
		ch.reset();
	}
	
	/** Gets the current field value */
	public String getValue(String element) throws DataSourceException {
		ColumnHandler ch = getColumnHandler(element);
		return ch.getValue();
	}

	/** Returns the next field value */
	public String getNextValue(String element) throws DataSourceException {
		ColumnHandler ch = getColumnHandler(element);
		return ch.getNextValue();
	}
	
	/** Returns the previous field value */
	public String getPreviusValue(String element) throws DataSourceException {
		ColumnHandler ch = getColumnHandler(element);
		return ch.getPreviousValue();
	}

	public String getRandomValue(String element) throws DataSourceException {
		ColumnHandler ch = getColumnHandler(element);
		return ch.getRandomValue();
	}

	/** Parses the csv file */
	private void parseFile(File file, char fieldSeparator)
	throws IOException {
		// The whole file is read here. noOfRows does not change afterward.
		BufferedReader rdr = new BufferedReader(new FileReader(file));
		csvParser = new CSVParser(rdr, fieldSeparator);
		csvParser.parseAllLines();
		noOfRows = csvParser.getNoOfLines();
		rdr.close();
	}
	
	private void createColumnHandlers(ElementDescriptor[] elements) {
		columnHandlers = new Hashtable();
		// If two descriptors share a name, the later one replaces the earlier.
		for (int i = 0; i < elements.length; i++) {
			int col = elements[i].getIndex();		
			ColumnHandler ch = new ColumnHandler(col);
			columnHandlers.put(elements[i].getName(), ch);
		}
	}
	
	/** Returns the handler for the specified column */
	private ColumnHandler getColumnHandler(String name) throws DataSourceException {
		if (columnHandlers == null) 
			throw new DataSourceException("Internal error: columns not initialized");
		
		ColumnHandler ch = (ColumnHandler)columnHandlers.get(name); 
		if (ch == null)
			throw new DataSourceException("Internal error: Can't handle column: " + name);
		
		return ch;
	}
		
	/**
	 * Cursor over one column. ix of -1 means no row is selected yet.
	 */
	class ColumnHandler {
		private int ix, col;
		private String value;
		
		public ColumnHandler(int col) {
			this.col = col;
			ix = -1;
		}
		
		/** Gets the current column value */
		public String getValue() {
			// The first call selects row 0. Later calls return the cached value without moving.
			if (ix == -1) {
				ix = 0;
				value = getColValue(ix);
			}
			return value;
		}
	
		/** Gets the next column value */
		public String getNextValue() {
			if (ix == -1) {
				ix = 0;
			} else {
				ix++;
				// Wraps to the first row, e.g. with 3 rows ix runs 0, 1, 2, 0.
				if (ix > noOfRows-1) ix = 0;
			}
			value = getColValue(ix);
			return value;
		}
		
		/** Gets the previous column value */
		public String getPreviousValue() {
			if (ix == -1) {
				ix = 0;
			} else {
				ix--;
				// Wraps to the last row, e.g. with 3 rows ix goes from 0 to 2.
				if (ix < 0) ix = noOfRows-1;
			}
			value = getColValue(ix);
			return value;
		}

		public String getRandomValue() {
			// Random.nextInt throws IllegalArgumentException when the file has no rows.
			ix = random.nextInt(noOfRows);
			value = getColValue(ix);
			return value;
		}
		
		/** Resets the column value */
		public void reset() {
			value = null;
			ix = -1;
		}
		
		/** Gets the indexed column value */
		private String getColValue(int index) {
			String[] values = csvParser.getLine(index);
			// A short row, a negative column or a missing row yields null instead of an exception.
			if (values != null && col < values.length && col >= 0)  {
				return values[col];
			} else {
				return null;
			}
		}
	}
}
