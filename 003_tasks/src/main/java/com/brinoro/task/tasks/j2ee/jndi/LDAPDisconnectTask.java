/*
 * Ends the LDAP session opened by the connect task by taking the client out of the runtime and
 * closing its context.
 */
package com.brinoro.task.tasks.j2ee.jndi;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import javax.naming.NamingException;

public final class LDAPDisconnectTask implements Task
{
  public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException
  {
    // The client is removed from LDAP_CLIENT before closing, so later add, modify or delete tasks
    // need a new connect task.
    LDAPClient lc = (LDAPClient)runtime.removeAttribute("LDAP_CLIENT");
    if (lc == null)
    {
      throw new TaskExecuteException("Not connected to Directory Server!");
    }
    try
    {
      lc.close();
    }
    catch (NamingException ne)
    {
      throw new TaskExecuteException("Failed to close context.", ne);
    }
  }
}
