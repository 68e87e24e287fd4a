package com.brinoro.task.tasks.j2ee.jndi;

import com.ideit.lang.ArgCheck;
import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

/**
 * Reads one entry's attributes through the client stored under "LDAP_CLIENT" by a connect task and
 * stores them as string result data.
 */
public final class LDAPReadTask implements Task {

	/*------------------------------------
	 |    A T T R I B U T E S             |
	 ------------------------------------*/

	private String dn;
	private StringBuffer attrs;

	/*------------------------------------
	 |    M E T H O D S                   |
	 ------------------------------------*/

	public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
		throws TaskExecuteException {

		// The client is shared through the runtime, so this task fails unless a connect task ran
		// earlier in the same runtime.
		LDAPClient lc = (LDAPClient) runtime.getAttribute("LDAP_CLIENT");
		if (lc == null)
			throw new TaskExecuteException("Not connected to Directory Server!");

		// Trimming before the check makes a whitespace-only DN fail; a null DN throws here before
		// the check is reached.
		dn = dn.trim();
		ArgCheck.hasValue(dn, "dn");

		// Empty or whitespace-only means all attributes (null names); otherwise runs of whitespace
		// split the trimmed list.
		String attrsList = this.attrs.toString().trim();
		String[] attrsNames = attrsList.length() > 0 ? attrsList.split("\\s+") : null;
		try {
			Attributes attrs = lc.read(dn, attrsNames);

			runtime.log(TaskLog.LOG_INFO, "LDAPRead: dn: {0}", lc.getAbsoluteDN(dn));
			StringBuffer buf = new StringBuffer();
			LDAPUtils.printAttrs(buf, attrs);
			resultHandler.setStringData(buf);
			// Formatting is already done for the result, so this guard only avoids building the
			// log string when debug level is off.
			if (runtime.getLogLevel() <= TaskLog.LOG_DEBUG)
				runtime.log(TaskLog.LOG_DEBUG, buf.toString());
		}
		catch(NamingException ne) {
			String errMsg = "Error during read: dn: " + lc.getAbsoluteDN(dn);
			throw new TaskExecuteException(errMsg, ne);
		}
	}

	/*------------------------------------
	 |    A C C E S S O R S               |
	 ------------------------------------*/

	public String getDn() {
		return dn;
	}
	public void setDn(String dn) {
		this.dn = dn;
	}
	public StringBuffer getAttrs() {
		return attrs;
	}
	public void setAttrs(StringBuffer attrs) {
		this.attrs = attrs;
	}
}
