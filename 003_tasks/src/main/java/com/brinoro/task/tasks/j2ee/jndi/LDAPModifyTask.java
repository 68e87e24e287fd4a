/*
 * Applies a modify LDIF record to one directory entry, using the client that the connect task
 * stored in the runtime attribute LDAP_CLIENT. LDAPClient.modify parses the record into
 * modification items and applies them to the entry named on its dn line.
 */
package com.brinoro.task.tasks.j2ee.jndi;

import com.ideit.lang.ArgCheck;
import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import javax.naming.NamingException;

public final class LDAPModifyTask implements Task
{
  private String ldif;

  public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException
  {
    ArgCheck.hasValue(ldif, "ldif");
    LDAPClient lc = (LDAPClient)runtime.getAttribute("LDAP_CLIENT");
    if (lc == null)
    {
      throw new TaskExecuteException("Not connected to Directory Server!");
    }
    try
    {
      // The record follows the layout of LDAPClient's example: changetype: modify, then add,
      // replace or delete blocks separated by '-' lines.
      lc.modify(ldif);
      // Only the first line is logged, while a failure puts the full LDIF into the error message.
      runtime.log(TaskLog.LOG_INFO, "LDAPModify: {0}", ldif.substring(0, ldif.indexOf("\n")));
    }
    catch (NamingException ne)
    {
      String errMsg = "Error during modify: ldif=" + ldif + ": "+ne.getMessage();
      throw new TaskExecuteException(errMsg, ne);
    }
  }
  
  public StringBuffer getLdif() 
  {
    return new StringBuffer(ldif);
  }

  public void setLdif(StringBuffer ldif) 
  {
    this.ldif = ldif.toString();
  }
}
