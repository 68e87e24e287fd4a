/*
 * Runs one LDAP search through the LDAPClient held in the runtime under LDAP_CLIENT, after mapping
 * the scope text to a SearchControls constant and the attribute text to a name array. When the
 * text must be saved or debug logging is on, LDAPUtils formats the result enumeration; otherwise
 * the results are only counted. Either way the count is logged at info level and the enumeration
 * is closed in the finally block.
 */
package com.brinoro.task.tasks.j2ee.jndi;

import com.ideit.lang.ArgCheck;
import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.api.TimeoutCapable;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

public final class LDAPSearchTask implements Task, TimeoutCapable {

	/*------------------------------------
	 |    A T T R I B U T E S             |
	 ------------------------------------*/

	private int countLimit;
	/**
	 * Must be exactly 'sub', 'one' or 'base'; execute compares case-sensitively and throws
	 * IllegalArgumentException for anything else.
	 */
	private String searchScope;
	private String searchBase;
	private boolean derefLinks;
	private String filter;
	private StringBuffer attrs;
	private boolean saveResult;

	/*------------------------------------
	 |    M E T H O D S                   |
	 ------------------------------------*/

	public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
		throws TaskExecuteException {

		LDAPClient lc = (LDAPClient) runtime.getAttribute("LDAP_CLIENT");
		if (lc == null)
			throw new TaskExecuteException("Not connected to Directory Server!");

		// The filter is checked as given, without the trimming the DN tasks apply.
		ArgCheck.hasValue(filter, "filter");

		int scope;
		if (searchScope.equals("sub"))
			scope = SearchControls.SUBTREE_SCOPE;
		else if (searchScope.equals("one"))
			scope = SearchControls.ONELEVEL_SCOPE;
		else if (searchScope.equals("base"))
			scope = SearchControls.OBJECT_SCOPE;
		else
			throw new IllegalArgumentException("search scope must be one of 'base', 'one' or 'sub'");

		// Empty or whitespace-only attribute text means all attributes; otherwise runs of
		// whitespace split the trimmed list.
		String attrsList = this.attrs.toString().trim();
		String[] attrNames = attrsList.length() > 0 ? attrsList.split("\\s+") : null;
		NamingEnumeration namingEnum = null;
		try {
			// A negative timeout from the result handler is clamped to 0 before it reaches the
			// search.
			int timeout = resultHandler.getExecuteTimeout();
			if (timeout < 0)
				timeout = 0;

			namingEnum = lc.search(scope, countLimit, timeout,
								   searchBase, filter, attrNames, derefLinks);
			int numResults;
			// Formatting into a buffer happens only when the text will be read, and the same text
			// then serves both the saved result and the debug log.
			if (saveResult || runtime.getLogLevel() <= TaskLog.LOG_DEBUG) {
				StringBuffer buf = new StringBuffer();
				numResults = LDAPUtils.printNamingEnumeration(buf, namingEnum);
				if (saveResult)
					resultHandler.setStringData(buf);
				if (runtime.getLogLevel() <= TaskLog.LOG_DEBUG)
					runtime.log(TaskLog.LOG_DEBUG, buf.toString());
			}
			else {
				// results are neither saved nor logged; just count them
				numResults = 0;
				// LDAPUtils.hasMore ends the loop quietly when the count limit is hit, so a
				// limited search is counted instead of failing.
				while (LDAPUtils.hasMore(namingEnum)) {
					++numResults;
					namingEnum.next();
				}
			}
			runtime.log(TaskLog.LOG_INFO,
						"LDAP search: base dn: {0}  filter={1}, num results={2}",
						new Object[] {lc.getAbsoluteDN(searchBase), filter, Integer.valueOf(numResults)});

		} catch(NamingException ne) {
			String errMsg = "error during search: searchBase=" + lc.getAbsoluteDN(searchBase) +
				", filter=" + filter + ": " + ne.getMessage();
			throw new TaskExecuteException(errMsg, ne);
		} finally {
			// Close errors are only logged at debug level, so they never replace a
			// TaskExecuteException already thrown from the try block.
			if (namingEnum != null) {
				try {
					namingEnum.close();
				} catch(NamingException ne) {
					runtime.log(TaskLog.LOG_DEBUG, "failed to close enum", ne);
				}
			}
		}

	}

	/*------------------------------------
	 |    A C C E S S O R S               |
	 ------------------------------------*/

	public Integer getCountLimit() {
		return countLimit;
	}
	/**
	 * The Integer and Boolean accessors box and unbox the primitive fields, so a setter given null
	 * throws NullPointerException.
	 */
	public void setCountLimit(Integer countLimit) {
		this.countLimit = countLimit;
	}
	public String getSearchScope() {
		return searchScope;
	}
	public void setSearchScope(String searchScope) {
		this.searchScope = searchScope;
	}
	public String getSearchBase() {
		return searchBase;
	}
	public void setSearchBase(String searchBase) {
		this.searchBase = searchBase;
	}
	public Boolean isDerefLinks() {
		return derefLinks;
	}
	public void setDerefLinks(Boolean derefLinks) {
		this.derefLinks = derefLinks;
	}
	public String getFilter() {
		return filter;
	}
	public void setFilter(String filter) {
		this.filter = filter;
	}
	public StringBuffer getAttrs() {
		return attrs;
	}
	public void setAttrs(StringBuffer attrs) {
		this.attrs = attrs;
	}
	public Boolean isSaveResult() {
		return saveResult;
	}
	public void setSaveResult(Boolean saveResult) {
		this.saveResult = saveResult;
	}
}
