package com.brinoro.task.datasource.dsimpl.csv;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits one line of comma separated values into its fields. A field may be quoted with '"':
 * the separator is then part of the value and a doubled quote ("") stands for one quote.
 * An empty field gives an empty string, so "a,,b" gives three fields.
 */
class CSV {
	private char sep;

	CSV(char sep) {
		this.sep = sep;
	}

	/** Returns the fields of the line, never null */
	public List<String> parse(String line) {
		List<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (quoted) {
				// Inside quotes, "" is one literal quote and a lone quote ends quoting. Text after
				// the closing quote is still appended, so "ab"c gives abc.
				if (c != '"') {
					field.append(c);
				} else if (i + 1 < line.length() && line.charAt(i + 1) == '"') {
					field.append('"');
					i++;
				} else {
					quoted = false;
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == sep) {
				fields.add(field.toString());
				field.setLength(0);
			} else {
				field.append(c);
			}
		}
		// The last field is always added: an empty line gives one empty field, and a trailing
		// separator gives an empty last field.
		fields.add(field.toString());
		return fields;
	}
}
