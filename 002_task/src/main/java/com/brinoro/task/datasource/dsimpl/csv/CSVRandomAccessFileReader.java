/*
 * Serves column values from a file without loading it whole. open reads the file once and stores
 * the start offset of each line. The column count is the widest of the first four lines. A value
 * is fetched by seeking to its line's offset and parsing only that line. The last parsed line is
 * cached and shared by all column handlers, so several elements reading the same row reuse a
 * single parse. Each element name has its own ColumnHandler with its own row cursor that wraps
 * around at both ends.
 */
package com.brinoro.task.datasource.dsimpl.csv;

import com.brinoro.task.datasource.DataSourceException;
import com.brinoro.task.datasource.model.ElementDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class CSVRandomAccessFileReader implements CSVFileReader {
	private CSV csv;
	/**
	 * The Random is static, so all readers share one generator.
	 */
	private static Random random = new Random();
	private int noOfColumns;
	private int noOfRows;

	private List<Long> linePositions = new ArrayList<Long>();
	private List<String> currentCols;
	/**
	 * Index of the line held in currentCols; -1 means nothing is cached.
	 */
	private int currentLine;
	private Map<String, ColumnHandler> columnHandlers;
	private BufferedRandomAccessFile randomAccessFile;
	
	/** Opens the specified csv file */
	public void open(File file, char fieldSeparator, ElementDescriptor[] elements) throws DataSourceException {
		csv = new CSV(fieldSeparator);
		try {
			initFile(file);
		} catch (IOException ex) {
			throw new DataSourceException(ex.getMessage());
		}
		
		createColumnHandlers(elements);
		// The int field starts at 0, which would look like a cache hit on row 0 while currentCols
		// is still null; -1 makes the first read seek.
		currentLine = -1;
	}
	
	/** Closes the csv file */
	public void close() throws DataSourceException {
		if (randomAccessFile != null) {
			try {
				randomAccessFile.close();
			} catch (IOException ioe) {
				// Errors on close are ignored, so close never throws.
				;
			}
		}
	}

	/** Returns the number of columns in the file */
	public int getNoOfColumns() throws DataSourceException {
		return noOfColumns;
	}

	/** Resets the field pointer */
	public void reset(String element) throws DataSourceException {
		ColumnHandler ch = getColumnHandler(element);
		ch.reset();
		// Clears the shared line cache as well, so the next read from any handler seeks and parses
		// again.
		currentLine = -1;
	}
	
	/** Gets the current field value */
	public String getValue(String element) throws DataSourceException {
		ColumnHandler ch = getColumnHandler(element);
		try {
			return ch.getValue();
		} catch (IOException ex) {
			// Only this generic message is kept; the IOException's own message is not passed on.
			throw new DataSourceException("Can't read CSV value");
		}
	}

	/** Returns the next field value */
	public String getNextValue(String element) throws DataSourceException {
		ColumnHandler ch = getColumnHandler(element);
		try {
			return ch.getNextValue();
		} catch (IOException ex) {
			throw new DataSourceException("Can't read CSV value");
		}
	}
	
	/** Returns the previous field value */
	public String getPreviusValue(String element) throws DataSourceException {
		ColumnHandler ch = getColumnHandler(element);
		try {
			return ch.getPreviousValue();
		} catch (IOException ex) {
			throw new DataSourceException("Can't read CSV value");
		}
	}

	public String getRandomValue(String element) throws DataSourceException {
		ColumnHandler ch = getColumnHandler(element);
		try {
			return ch.getRandomValue();
		} catch (IOException ex) {
			throw new DataSourceException("Can't read CSV value");
		}
	}
	
	/** Records the start offset of every line; the column count is taken from the first lines */
	private void initFile(File file) throws IOException {
		linePositions = new ArrayList<Long>();
		randomAccessFile = new BufferedRandomAccessFile(file);
		// The pointer is read before each readLine2, so it is the start offset of the line about
		// to be read.
		long linePos = randomAccessFile.getFilePointer();
		String line = randomAccessFile.readLine2();
		int index = 0;
		while (line != null) {
			// Only the first four lines are parsed for width; with widths 3, 5, 4, 2, 7 the count
			// is 5, because the fifth line is never examined.
			if (index < 4) {
				index++;
				List<String> list = csv.parse(line);  
				noOfColumns = Math.max(list.size(), noOfColumns);
			}
			// Every line gets an offset, including those past the first four, so noOfRows equals
			// the number of lines read.
			linePositions.add(linePos);
			linePos = randomAccessFile.getFilePointer();
			line = randomAccessFile.readLine2();
		}
		noOfRows = linePositions.size();
	}
	
	private String getLineCol(int line, int col) throws IOException {
		// Same row as the last read: it is answered from the cached columns without touching the
		// file.
		if (line == currentLine) {
			// A column past the row's width yields null.
			return col < currentCols.size() ? currentCols.get(col) : null;
		} else {
			long offset = linePositions.get(line);
			randomAccessFile.seek(offset);
			String lineStr = randomAccessFile.readLine2();
			// Replacing the cache here means alternating between two rows seeks and parses on
			// every call.
			currentCols = csv.parse(lineStr);
			currentLine = line;
			return col < currentCols.size() ? currentCols.get(col) : null;
		}
	}
	
	private void createColumnHandlers(ElementDescriptor[] elements) {
		columnHandlers = new HashMap<String, ColumnHandler>();
		for (ElementDescriptor element : elements) {
			int col = element.getIndex();
			ColumnHandler ch = new ColumnHandler(col);
			columnHandlers.put(element.getName(), ch);
		}
	}
	
	/** Returns the handler for the specified column */
	private ColumnHandler getColumnHandler(String name) throws DataSourceException {
		if (columnHandlers == null) 
			throw new DataSourceException("Internal error: columns not initialized");
		
		ColumnHandler ch = columnHandlers.get(name); 
		if (ch == null)
			throw new DataSourceException("Internal error: Can't handle column: " + name);
		
		return ch;
	}

	/**
	 * Row cursor for one element. ix is -1 until the first read, and value holds the last value
	 * returned.
	 */
	class ColumnHandler {
		private int ix;
		private int col;
		private String value;
		
		public ColumnHandler(int col) {
			this.col = col;
			ix = -1;
		}
		
		/** Gets the current column value */
		public String getValue() throws IOException {
			// getValue does not move the cursor: the first call loads row 0, and later calls
			// return the stored value.
			if (ix == -1) {
				ix = 0;
				value = getColValue(ix);
			}
			return value;
		}
	
		/** Gets the next column value */
		public String getNextValue() throws IOException {
			if (ix == -1) {
				ix = 0;
			} else {
				ix++;
				// Wraps forward; with 3 rows, ix goes 2 → 3 → 0.
				if (ix > noOfRows-1) ix = 0;
			}
			value = getColValue(ix);
			return value;
		}
		
		/** Gets the previous column value */
		public String getPreviousValue() throws IOException {
			if (ix == -1) {
				ix = 0;
			} else {
				ix--;
				// Wraps backward; with 3 rows, ix goes 0 → -1 → 2. On the first call both next and
				// previous give row 0.
				if (ix < 0) ix = noOfRows-1;
			}
			value = getColValue(ix);
			return value;
		}

		public String getRandomValue() throws IOException {
			// Moves the cursor to a row picked uniformly from 0 to noOfRows-1, so a following next
			// or previous continues from that row.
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
		private String getColValue(int index) throws IOException {
			return getLineCol(index, col);
		}
	}	
}
