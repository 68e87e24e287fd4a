/*
 * Opens a delimited text file and hands out values for named elements, which are columns. The path
 * and separator are checked first. A reader is then chosen by file size, and every later call goes
 * to that reader. Each call except open throws DataSourceException until open has set up a reader.
 * Calling open again closes the current reader before replacing it.
 */
package com.brinoro.task.datasource.dsimpl.csv;

import com.brinoro.task.datasource.DataSourceException;
import com.brinoro.task.datasource.model.ElementDescriptor;

import java.io.File;

public class CSVFileHandler {
	private CSVFileReader fileReader;
	
	/** Opens the specified csv file */
	public void open(String path, String fieldSeparator, ElementDescriptor[] elements) throws DataSourceException {
		// The separator is checked before the file, so a bad separator is reported even when the
		// path is also invalid.
		char separatorChar = getAndCheckFieldSeparator(fieldSeparator);
		File file = getAndCheckFile(path);
		// Any reader from an earlier open is closed here before the new one is created and opened.
		createFileReader(file);
		fileReader.open(file, separatorChar, elements);
	}
	
	/** Closes the csv file */
	public void close() throws DataSourceException {
		checkFileReader();
		fileReader.close();
	}

	/** Resets the field pointer */
	public void reset(String element) throws DataSourceException {
		checkFileReader();
		fileReader.reset(element);
	}
	
	/** Gets the current field value */
	public String getValue(String element) throws DataSourceException {
		checkFileReader();
		return fileReader.getValue(element);
	}

	/** Returns the next field value */
	public String getNextValue(String element) throws DataSourceException {
		checkFileReader();
		return fileReader.getNextValue(element);
	}
	
	/** Returns the previous field value */
	public String getPreviousValue(String element) throws DataSourceException {
		checkFileReader();
		return fileReader.getPreviusValue(element);
	}

	public String getRandomValue(String element) throws DataSourceException {
		checkFileReader();
		return fileReader.getRandomValue(element);
	}

	/** Returns the number of columns in the file */
	public int getNoOfColumns() throws DataSourceException {
		checkFileReader();
		return fileReader.getNoOfColumns();
	}
	
	/** Creates a file reader depending on the file size */
	private void createFileReader(File file) throws DataSourceException {
		if (fileReader != null) fileReader.close();
		long size = file.length();
		// Files under 32000 bytes are read into memory; for example, 31999 bytes gives the memory
		// reader, while 32000 or more gives the reader that keeps line offsets and seeks.
		if (size < 32000) {
			fileReader = new CSVMemoryFileReader(); 
		} else {
			fileReader = new CSVRandomAccessFileReader();
		}
	}
	
	/** Throws an exception if the file reader is not initialized */
	private void checkFileReader() throws DataSourceException {
		// The reader is only set by open, so this guards every call made before a successful open.
		if (fileReader == null) {
			throw new DataSourceException("Internal Error: File datasource not initialized");
		}
	}
	
	/** Verifies the specified file */
	private File getAndCheckFile(String path) throws DataSourceException {
		// The path must name a readable file that exists; each failure gets its own message.
		if (path == null || path.length() == 0) 
			throw new DataSourceException("File path is not specified");
		
		File file = new File(path);
		
		if (!file.exists()) {
			throw new DataSourceException("File: " + path + " doesn't exist");
		}
		
		if (!file.canRead()) {
			throw new DataSourceException("Can't read file: " + path);
		}
		return file;
	}

	/**
	 * Accepts one literal character or a two-character escape: "," gives ',', and "\t" written as
	 * backslash then t gives a tab.
	 */
	private char getAndCheckFieldSeparator(String separatorString) throws DataSourceException {
		if (separatorString.length() == 0) 
			throw new DataSourceException("Empty separator character specified.");
		
		if (separatorString.length() == 1) {
			return separatorString.charAt(0);
		}
		if (separatorString.length() == 2) {
			char c = separatorString.charAt(0);
			// Only \t, \n and \r are recognised escapes; "\x" or any other two-character string
			// falls through to the exception.
			if (c == '\\') {
				c = separatorString.charAt(1);
				switch (c) {
				case 't':
					return '\t';
				case 'n':
					return '\n';
				case 'r':
					return '\r';
				}
			}
		}
		
		throw new DataSourceException("Invalid separator character specified");		
	}
	
}
