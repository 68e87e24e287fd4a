package com.brinoro.task.tasks.j2ee.jndi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

/**
 * Simple parser for LDIF entries. Supports the extended LDIF format
 * ("slapd.replog" changelog format) as well.
 */
class LDIFParser {

	/**
	 * Lines are split on "\n" only; a "\r" left from CRLF input is removed by the trim in
	 * nextLine.
	 */
	private StringTokenizer tok;
	private String currLine;
	private int lineNum;
	private String dn;

	LDIFParser(String ldif) {
		tok = new StringTokenizer(ldif, "\n", false);
		lineNum = 0;
	}

	String getDN() {
		return this.dn;
	}

	/**
	 * Builds attributes for an add, making sure the RDN attribute and value are present even if
	 * the LDIF omits them.
	 */
	Attributes parseForAdd() {
		parseDN();

		// extract RDN out of DN and use it as a "must-contain" attribute
		String[] rdn = extractRDN(this.dn);

		// parse attributes
		nextLine();
		Map attrMap = parsePlainAttributes();

		// possibly add RDN attribute manually
		Attribute rdnAttr = (Attribute) attrMap.get(rdn[0]);
		if (rdnAttr == null) {
			rdnAttr = new BasicAttribute(rdn[0]);
			attrMap.put(rdn[0], rdnAttr);
		}
		// Skipped when present so the RDN value is not duplicated; e.g. "uid=jdoe,ou=users" adds
		// uid: jdoe only if missing.
		if (!rdnAttr.contains(rdn[1]))
			rdnAttr.add(rdn[1]); // this updates the attrMap as well

		// Case-insensitive attribute IDs, so "cn" and "CN" keys from the map merge in the result.
		Attributes attrs = new BasicAttributes(true);
		Iterator i = attrMap.values().iterator();
		while (i.hasNext()) {
			Attribute a = (Attribute) i.next();
			Attribute old = attrs.get(a.getID());
			if (old == null)
				attrs.put(a);
			else {
				try {
					for (int k = 0; k < a.size(); k++)
						old.add(a.get(k));
				} catch (NamingException e) {
					throw new IllegalArgumentException(e.getMessage());
				}
			}
		}

		return attrs;
	}

	ModificationItem[] parseForModify() {
		parseDN();

		List modList = new ArrayList();
		// Reads one line ahead; if it is not "changetype: modify" it is the first attribute and
		// every attribute is replaced.
		nextLine(); // get first line as 'changetype' or first mod attr.

		// this is plain mod LDIF - attributes to be replaced - implicit mods
		if (currLine == null || currLine.startsWith("changetype: modify") == false) {
			Map attrMap = parsePlainAttributes(); // implicit mods
			Iterator i = attrMap.values().iterator();
			while (i.hasNext())
				modList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
												 (Attribute) i.next()));
		}
		// this is explicit mod LDIF - list of ATTR: NEWVALUE modifications
		else {
			while (currLine != null) {
				String[] tuple = split(currLine, ':');
				if (tuple[0].equals("add"))
					modList.addAll(parseModifications(DirContext.ADD_ATTRIBUTE));
				else if (tuple[0].equals("replace"))
					modList.addAll(parseModifications(DirContext.REPLACE_ATTRIBUTE));
				else if (tuple[0].equals("delete"))
					modList.add(new ModificationItem(DirContext.REMOVE_ATTRIBUTE,
													 new BasicAttribute(tuple[1])));
				else if (tuple[0].equals("changetype")) {
					if (tuple[1].equals("modify")) {
						nextLine();
						// Skips the trailing nextLine so the line after "changetype: modify" is
						// handled as a directive.
						continue; // use nextLine() following if check
					}
				}
				// Directive lines other than add, replace, delete or changetype are ignored; after
				// add or replace this advances past the "-".
				nextLine();
			
				// check if we have a premature "-"
				if (currLine != null && currLine.equals("-"))
					nextLine();
			}
		}

		ModificationItem[] mods = new ModificationItem[modList.size()];
		mods = (ModificationItem[]) modList.toArray(mods);
		return mods;
	}

	/**
	 * Reads value lines up to a "-" or end; values of the same attribute are gathered into one
	 * modification item.
	 */
	private List parseModifications(int modType) {
		List modList = new ArrayList();
		Map attrMap = new HashMap();

		nextLine();
		while (currLine != null && currLine.startsWith("-") == false) {
			String[] tuple = split(currLine, ':');
			Attribute attr = (Attribute) attrMap.get(tuple[0]);
			if (attr == null) {
				attr = new BasicAttribute(tuple[0]);
				attrMap.put(tuple[0], attr);
				modList.add(new ModificationItem(modType, attr));
			}
			attr.add(tuple[1]);
			nextLine();
		}

		return modList;
	}

	/**
	 * Skips blank and "#" lines; currLine is null only at end of input, and lineNum counts every
	 * token read.
	 */
	private void nextLine() {
		// a line is null if it is blank, starts with # or is null itself
		currLine = null;
		while (tok.hasMoreTokens() && currLine == null) {
			currLine = tok.nextToken().trim();
			lineNum++;
			if (currLine.length() == 0 || currLine.startsWith("#"))
				currLine = null;
		}
	}

	private void parseDN() {
		nextLine();
		if (currLine == null || currLine.startsWith("dn:") == false)
			throw new IllegalArgumentException("malformed LDIF record: " +
											   "expected 'dn:' at line " + lineNum +
											   ", found: " + currLine);

		// Text after the first ':' is the DN, so colons inside the DN are kept.
		String[] attrTuple = split(currLine, ':');
		this.dn = attrTuple[1];
	}

	/**
	 * Reads from the current line to the end; repeated ids gather into one multi-valued attribute.
	 */
	private Map parsePlainAttributes() {

		Map attrMap = new HashMap();
		while (currLine != null) {
			String[] attrTuple = split(currLine, ':');
			Attribute attr = (Attribute) attrMap.get(attrTuple[0]);
			if (attr == null) {
				attr = new BasicAttribute(attrTuple[0]);
				attrMap.put(attrTuple[0], attr);
			}
			attr.add(attrTuple[1]);
			nextLine();
		}

		return attrMap;
	}

	/**
	 * Returns {type, value} from the first component; a comma escaped inside the first RDN is not
	 * handled.
	 */
	private String[] extractRDN(String dn) {
		if (dn == null)
			dn = "";
		int ix = dn.indexOf(',');
		if (ix == -1) {
			if (!dn.trim().equals("")) // if DN is not blank ...
				return split(dn, '=');
			else
				throw new IllegalArgumentException("malformed DN: '" +
												   dn + "' at line " + lineNum);
		}
		else
			return split(dn.substring(0, ix), '=');
	}

	/**
	 * Splits at the first delimiter and trims both sides; a line without it throws with the
	 * current line number.
	 */
	private String[] split(String line, char delim) {
		if (line == null)
			line = "";

		int ix = line.indexOf(delim);
		if (ix == -1 || line.length() < ix) {
			throw new IllegalArgumentException("malformed line: '" +
											   line + "', expected delim='" + delim +
											   "' at line " + lineNum);
		}

		return new String[]
			{ line.substring(0, ix).trim(), line.substring(ix + 1).trim() };
	}

}
