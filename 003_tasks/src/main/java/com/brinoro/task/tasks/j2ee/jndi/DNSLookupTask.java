/*
 * Queries a DNS server through the JNDI DNS provider for one record type of one name and passes
 * the values to the result handler as text lines. It can also fail the task unless some value
 * contains an expected substring. The bean setters fill the four properties before execute runs.
 * Each call opens its own directory context and closes it in the finally block, so no state is
 * kept between runs.
 */
package com.brinoro.task.tasks.j2ee.jndi;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public final class DNSLookupTask implements Task
{
  private String dnsServer;
  private String entityName;
  private String entityType;
  /**
   * An empty value turns the substring check off; any other value must occur inside at least one
   * returned record value.
   */
  private String expected;

  public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException
  {
    if ((dnsServer == null) || (entityName == null))
    {
      throw new TaskExecuteException("One of dnsServer or entityName is null");
    }
    if ((entityType == null) || (entityType.length() == 0)) 
    {
      throw new TaskExecuteException("Invalid entity type: " + entityType);
    }
    DirContext ctx = null;
    try
    {
      ctx = new InitialDirContext();
      String dnsUrl = "dns://" + dnsServer + "/" + entityName;  
      runtime.log("lookup: server=" + dnsServer + ", query=" + entityType + " '" + entityName + "'");
      // Only the requested record type is asked for, so attrs holds at most that one attribute.
      Attributes attrs = ctx.getAttributes(dnsUrl, new String[] { entityType });
      runtime.log("result: " + attrs);
      StringBuffer result = new StringBuffer();
      boolean doExpectCheck = (expected.length() > 0);
      boolean expectedFound = false;
      Attribute attr = attrs.get(entityType);
      if (attr != null) 
      {
        NamingEnumeration ne = attr.getAll();
        while (ne.hasMore()) 
        {
          String val = (String)ne.next();
          if (doExpectCheck && !expectedFound)
          {
            // A plain substring test on each value; once a match is seen the flag stays true and
            // later values are only appended. For example, type MX with value '10 mailhost' and
            // expected 'mailhost' sets it to true.
            expectedFound = (val.indexOf(expected) != -1);  
          }
          // Each value becomes one line of the form 'TYPE value', for example 'MX 10 mailhost'.
          result.append(entityType).append(" ").append(val).append('\n');   
        }
        ne.close();
      }
      else if (doExpectCheck)
      {
         // No records of that type: with a check set this is a failure, without one the task
         // succeeds with an empty result.
         throw new TaskExecuteException("'" + expected + "' not found in result: <empty result>");
      }
      if (doExpectCheck && !expectedFound)
      {
        throw new TaskExecuteException("'" + expected + "' not found in result:\n" + result);
      }
      resultHandler.setStringData(result);
    }
    catch (NamingException ne)
    {
      throw new TaskExecuteException("NamingException in JNDIConnectTask", ne);
    }
    finally
    {
      // The context is closed after a failed lookup as well; an exception from close is caught so
      // it cannot replace the lookup's own outcome.
      if (ctx != null)
      {
        try
        {
          ctx.close();
        }
        catch (Exception e)
        {}    
      }  
    }  
  }  
  
  public void setDnsServer(String dnsServer) 
  {
    this.dnsServer = dnsServer;
  }

  public String getDnsServer() 
  {
    return dnsServer;
  }
  
  public void setEntityName(String entityName) 
  {
    this.entityName = entityName;
  }

  public String getEntityName() 
  {
    return entityName;
  }
  
  public void setEntityType(String entityType) 
  {
    this.entityType = entityType;
  }

  public String getEntityType() 
  {
    return entityType;
  }
  
  public void setExpected(String expected) 
  {
    this.expected = expected;
  }

  public String getExpected() 
  {
    return expected;
  }
}
