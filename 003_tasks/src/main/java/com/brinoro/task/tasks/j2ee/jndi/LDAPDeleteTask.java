/*
 * Deletes the entry named by dn, using the client that a prior connect task stored in the runtime
 * attribute LDAP_CLIENT.
 */
package com.brinoro.task.tasks.j2ee.jndi;

import com.ideit.lang.ArgCheck;
import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import javax.naming.NamingException;

public final class LDAPDeleteTask implements Task
{
  private String dn;

  public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException
  {
    LDAPClient lc = (LDAPClient)runtime.getAttribute("LDAP_CLIENT");
    if (lc == null)
    {
      throw new TaskExecuteException("Not connected to Directory Server!");
    }
    // Surrounding whitespace is trimmed, and the trimmed value is written back to the field.
    dn = dn.trim();
    ArgCheck.hasValue(dn, "dn");
    try
    {
      lc.delete(dn);
      // Only the logged name is made absolute through getAbsoluteDN: dn uid=x,ou=users with base
      // ou=system logs uid=x,ou=users,ou=system.
      runtime.log(TaskLog.LOG_INFO, "LDAPDelete: dn: {0}", lc.getAbsoluteDN(dn));
    }
    catch (NamingException ne)
    {
      String errMsg = "Error during delete: dn: "+lc.getAbsoluteDN(dn);
      throw new TaskExecuteException(errMsg, ne);
    }
  }

  public String getDn() 
  {
    return dn;
  }

  public void setDn(String dn) 
  {
    this.dn = dn;
  }
}
