/*
 * Adds one directory entry, given as LDIF text, over the LDAP connection that a prior connect task
 * stored in the runtime attribute LDAP_CLIENT. LDAPClient.add parses the LDIF. It binds a new
 * entry, or rebinds over an existing one when replace is set.
 */
package com.brinoro.task.tasks.j2ee.jndi;

import com.ideit.lang.ArgCheck;
import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import javax.naming.NamingException;

public final class LDAPAddTask implements Task
{
  private String ldif;
  private boolean replace;  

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
      lc.add(ldif, replace);
      // Only the first line of the LDIF is logged, normally its dn line.
      runtime.log(TaskLog.LOG_INFO,
        "LDAPAdd: {0}", ldif.substring(0, ldif.indexOf("\n")));
    }
    catch (NamingException ne)
    {
      String errMsg = "Error during add: ldif=" + ldif + ": "+ne.getMessage();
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
  
  public Boolean isReplace()
  {
    return replace;
  }
  
  public void setReplace(Boolean replace)
  {
    // The bean setter takes Boolean to match the Boolean default registered in the BeanInfo, and
    // unboxing fills the primitive field.
    this.replace = replace;
  }
}
