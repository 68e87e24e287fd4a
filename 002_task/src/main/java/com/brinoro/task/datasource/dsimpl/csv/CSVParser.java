/*
 * Turns lines from a BufferedReader into string arrays using a CSV line parser built for the given
 * separator. Lines can be parsed all at once with parseAllLines and then read through getNoOfLines
 * and getLine. parseNextLine instead reads one line at a time from the same reader. getNoOfLines
 * and getLine throw IllegalStateException until parseAllLines has run.
 */
package com.brinoro.task.datasource.dsimpl.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper around the CSV line parser.
 */
class CSVParser {
	private CSV csv;
	private BufferedReader reader;
	private List<String[]> lines;
	
	CSVParser(BufferedReader reader, char sep)  {
		csv = new CSV(sep);
		this.reader = reader; 
	}

	/** Parses all lines in the file */
	public void parseAllLines() throws IOException {
		lines = doParseAllLines();
	}
	
	/** Returns the number of lines parsed */
	public int getNoOfLines() {
		if (lines == null) throw new IllegalStateException("Lines not parsed.");
		return lines.size();
	}
	
	/** Returns the indexed line */
	public String[] getLine(int lineNo) {
		if (lines == null) throw new IllegalStateException("Lines not parsed.");
		// An index past the last parsed line gives null instead of an exception.
		if (lineNo >= lines.size()) return null;
		return lines.get(lineNo);
	}
	
	/** Parses the next line */
	public String[] parseNextLine() throws IOException {
		String line = reader.readLine();
		if (line == null) return null;
		List<String> list = csv.parse(line);
		return list.toArray(new String[list.size()]);
	}

	private List<String[]> doParseAllLines() throws IOException {
	    List<String[]> newLines = new ArrayList<String[]>();
	    String line;
	    while ((line = reader.readLine()) != null) {
	      List<String> list = csv.parse(line);
	      // Lines for which the parser returns null are dropped, so line indexes count only the
	      // kept lines.
	      if (list != null) 
	        newLines.add(list.toArray(new String[list.size()]));
	    }
	    return newLines;
	}
}
