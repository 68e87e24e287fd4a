/*
 * Renames one directory entry through the LDAPClient that the runtime holds under LDAP_CLIENT. On
 * success it logs both DNs in absolute form, and it wraps any NamingException in a
 * TaskExecuteException that names both DNs.
 */
package com.brinoro.task.tasks.j2ee.jndi;

import com.ideit.lang.ArgCheck;
import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import javax.naming.NamingException;

public final class LDAPRenameTask implements Task {

	/*------------------------------------
	 |    A T T R I B U T E S             |
	 ------------------------------------*/

	private String oldDN;
	private String newDN;

	/*------------------------------------
	 |    M E T H O D S                   |
	 ------------------------------------*/

	public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
		throws TaskExecuteException {

		// The connection is checked before the DN fields are touched, so a missing client fails
		// with its own message.
		LDAPClient lc = (LDAPClient) runtime.getAttribute("LDAP_CLIENT");
		if (lc == null)
			throw new TaskExecuteException("Not connected to Directory Server!");

		// Each DN is trimmed and written back to its field before it is checked and used, so the
		// later calls and the log all see the trimmed value.
		oldDN = oldDN.trim();
		ArgCheck.hasValue(oldDN, "oldDN");
		newDN = newDN.trim();
		ArgCheck.hasValue(newDN, "newDN");
		try {
			lc.rename(oldDN, newDN);

			runtime.log(TaskLog.LOG_INFO, "LDAPRename: oldDN: {0} => newDN: {1}",
						new Object[] {lc.getAbsoluteDN(oldDN), lc.getAbsoluteDN(newDN)});
		}
		catch(NamingException ne) {
			String errMsg = "Error during rename: oldDN: " + lc.getAbsoluteDN(oldDN) +
				" => newDN: " + lc.getAbsoluteDN(newDN);
			throw new TaskExecuteException(errMsg, ne);
		}
	}

	/*------------------------------------
	 |    A C C E S S O R S               |
	 ------------------------------------*/

	public String getOldDN() {
		return oldDN;
	}
	public void setOldDN(String oldDN) {
		this.oldDN = oldDN;
	}
	public String getNewDN() {
		return newDN;
	}
	public void setNewDN(String newDN) {
		this.newDN = newDN;
	}
}
