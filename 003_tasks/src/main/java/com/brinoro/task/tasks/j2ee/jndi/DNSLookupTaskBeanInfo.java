/*
 * Describes the DNS lookup task to the task framework. It registers the task's four editable
 * properties through the inherited addTaskParameter, then returns the collected descriptors
 * together with short help text.
 */
package com.brinoro.task.tasks.j2ee.jndi;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class DNSLookupTaskBeanInfo extends TaskBeanInfo
{
  final private static Class beanClass = DNSLookupTask.class;
  
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    super.addTaskParameter(beanClass, "DnsServer", "DNS Server", "DNS Server address", "");
    super.addTaskParameter(beanClass, "EntityName", "Name", "Name to lookup in DNS", "");
    // The default of A means a lookup left at its default type passes the non-empty entityType
    // check in execute.
    super.addTaskParameter(beanClass, "EntityType", "Type", "Record type to query, i.e. A, MX, etc.", "A");
    // The empty default leaves doExpectCheck false in execute, so any result passes, including no
    // records at all.
    super.addTaskParameter(beanClass, "Expected", "Expected", "String expected in result or task fails - leave blank to accept any result", "");
  
    return super.getBeanProperties();
  }

  public BeanDescriptor getBeanDescriptor()
  {
    BeanDescriptor bd = new BeanDescriptor(beanClass);
    bd.setValue("description", "Performs a DNS lookup on a name. All records are read.");
    bd.setValue("classInfo", 
      "This task performs a DNS lookup on the specified name.\n" +
      "The following runtime attributes are set:\n" +
      "   none\n\n" + 
      "The following scenario attributes are set:\n" +
      "   none");      
    return bd;
  }  
}
