/*
 * Formats LDAP results as text into a caller's StringBuffer. printNamingEnumeration writes a '#
 * name' header for each search result and hands its attributes to printAttrs, while hasMore lets
 * callers stop at the count limit instead of failing.
 */
package com.brinoro.task.tasks.j2ee.jndi;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

/**
 * LDAP utility methods for printing results.
 */
class LDAPUtils {

	static int printNamingEnumeration(StringBuffer buf, NamingEnumeration namingEnum)
		throws NamingException {

		int num = 0;
		// For example, one result named uid=a with cn values A and B appends the lines '# uid=a',
		// 'cn: A' and 'cn: B' and returns 1.
		while (hasMore(namingEnum)) {
			SearchResult sr = (SearchResult) namingEnum.next();
			buf.append("# ").append(sr.getName()).append("\n");
			printAttrs(buf, sr.getAttributes());
			++num;
		}

		return num;
	}

	/**
	 * Like hasMore, but the size limit error that follows the last result allowed by the count
	 * limit is taken as the end of the results.
	 */
	static boolean hasMore(NamingEnumeration namingEnum) throws NamingException {
		try {
			return namingEnum.hasMore();
		} catch (SizeLimitExceededException end) {
			return false;
		}
	}

	static void printAttrs(StringBuffer buf, Attributes attrs) {

		if (attrs == null) {
			buf.append("<empty attributes>\n");
			return;
		}

		NamingEnumeration ae = null;
		try {
			ae = attrs.getAll();
			while (ae.hasMore()) {
				Attribute attr = (Attribute)ae.next();
				NamingEnumeration e = attr.getAll();
				while (e.hasMore()) {
					buf.append(attr.getID()).append(": ");
					buf.append(e.next());
					buf.append('\n');
				}
			}
		}
		catch(NamingException shouldNeverHappen) {
			// Naming errors are printed to standard error rather than thrown, so the buffer may
			// hold only part of the attributes.
			System.err.println("NamingException thrown from disconnected NamingEnumeration: enum class=" +
							   (ae != null ? ae.getClass().toString() : "<unknown>") +
							   ", exception=" + shouldNeverHappen);
		}
	}

}
