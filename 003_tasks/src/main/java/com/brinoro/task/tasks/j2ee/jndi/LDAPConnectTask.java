/*
 * Builds an LDAPClient from eight bean properties, opens the connection and publishes the client
 * as the runtime attribute LDAP_CLIENT. The add, modify and delete tasks read that attribute, and
 * the disconnect task removes it and closes the client. The client is stored only after connect
 * succeeds, so a failed connect stores nothing.
 */
package com.brinoro.task.tasks.j2ee.jndi;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import javax.naming.NamingException;

public final class LDAPConnectTask implements Task
{
  private String host;
  private String port;
  private boolean useSSL;
  private String baseDN;
  private String userDN;
  private String password;
  private String ldapVersion;
  private String ctxFactory;

  public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException
  {
    LDAPClient lc = new LDAPClient(host, port, useSSL, baseDN, userDN, password, ldapVersion, ctxFactory);
    try
    {
      // Simple authentication is requested only when both userDN and password are non-empty;
      // otherwise no credentials are sent.
      lc.connect();
      runtime.log(TaskLog.LOG_DEBUG, "Connected to {0}", lc.getURL() + (useSSL ? " (using SSL)" : ""));
      // Uses the same key that the add, modify, delete and disconnect tasks look up.
      runtime.setAttribute("LDAP_CLIENT", lc);
    }
    catch (NamingException ne)
    {
      throw new TaskExecuteException("Could not connect: " + ne.getMessage(), ne);
    }
  }
  
  public String getHost() 
  {
    return host;
  }

  public void setHost(String host) 
  {
    this.host = host;
  }
  
  public String getPort() 
  {
    return port;
  }

  public void setPort(String port) 
  {
    this.port = port;
  }
  
  public Boolean isUseSSL() 
  {
    return useSSL;
  }

  /**
   * Unboxed into the primitive field; when true, connect adds the ssl security protocol to the
   * environment.
   */
  public void setUseSSL(Boolean useSSL) 
  {
    this.useSSL = useSSL.booleanValue();
  }
  
  public String getBaseDN() 
  {
    return baseDN;
  }

  public void setBaseDN(String baseDN) 
  {
    this.baseDN = baseDN;
  }
  
  public void setUserDN(String userDN) 
  {
    this.userDN = userDN;
  }

  public String getUserDN() 
  {
    return userDN;
  }
  
  public void setPassword(String password) 
  {
    this.password = password;
  }

  public String getPassword() 
  {
    return password;
  }
  
  public String getLdapVersion() 
  {
    return ldapVersion;
  }

  public void setLdapVersion(String ldapVersion) 
  {
    this.ldapVersion = ldapVersion;
  }
  
  public void setContextFactory(String ctxFactory) 
  {
    this.ctxFactory = ctxFactory;
  }

  public String getContextFactory() 
  {
    return ctxFactory;
  }  
}
