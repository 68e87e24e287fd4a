/*
 * Registers the eight connection properties of LDAPConnectTask with labels, tooltips and defaults.
 * It also supplies help text saying the connection is kept for later LDAP tasks.
 */
package com.brinoro.task.tasks.j2ee.jndi;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class LDAPConnectTaskBeanInfo extends TaskBeanInfo
{
  final private static Class beanClass = LDAPConnectTask.class;
  
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    super.addTaskParameter(beanClass, "Host", "LDAP host", "Hostname or IP address of Directory Server", "");
    // Port is a string property that defaults to 389; turning on SSL does not change it, so 636
    // has to be entered by hand.
    super.addTaskParameter(beanClass, "Port", "LDAP port", "Port number of Directory Server (port 636 is default for SSL)", "389");
    super.addTaskParameter(beanClass, "UseSSL", "Use SSL", "Flag indicating if SSL encryption should be used", Boolean.FALSE);
    super.addTaskParameter(beanClass, "baseDN", "Base DN", "Base Distinguished Name to use for LDAP operations", "");
    // Leaving either User DN or Password blank makes LDAPClient.connect skip the credentials.
    super.addTaskParameter(beanClass, "UserDN", "User DN", "User Distinguished Name (blank for anonymous)", "");
    super.addTaskParameter(beanClass, "Password", "Password", "User password (blank for anonymous)", "");
    // Passed as the java.naming.ldap.version environment property when connecting.
    super.addTaskParameter(beanClass, "ldapVersion", "LDAP Version", "LDAP Version (2 or 3 is supported)", "3");
    // Names the JNDI initial context factory; the default is the LDAP provider class that ships
    // with the JDK.
    super.addTaskParameter(beanClass, "ContextFactory", "LDAP Context Factory", "LDAP Context Factory class name", "com.sun.jndi.ldap.LdapCtxFactory");
    return super.getBeanProperties();
  }
    
  public BeanDescriptor getBeanDescriptor()
  {
    BeanDescriptor bd = new BeanDescriptor(beanClass);
    bd.setValue("description", "Connects to a directory server using JNDI");
    bd.setValue("classInfo", 
      "This task establish the connection with a directory\n"+
      "server using the specified JNDI context factory.\n\n"+
      "The created LDAP context is saved as sceanrio attribute\n"+
      "to be used by subsequent LDAP tasks.");       
    return bd;
  }  
}
