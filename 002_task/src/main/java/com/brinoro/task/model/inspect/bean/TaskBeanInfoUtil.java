/*
 * Verifies task classes and fills TaskNode objects with a description, an optional custom
 * parameter editor and an ordered list of TaskParameter. Each node's class is loaded and
 * instantiated once as a check. It is then described by a BeanInfo: an explicit one that the
 * Introspector finds when a class named after the task plus "BeanInfo" exists, or else one built
 * by reflection from read/write properties of supported types. Failures inside
 * introspectTask(TaskNode, ClassLoader) end as a node with verified=false and an error message.
 * The static allowedModules set, when not null, limits which explicit BeanInfos are accepted by
 * module.
 */
package com.brinoro.task.model.inspect.bean;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.TaskBeanInfo;
import com.brinoro.task.api.TaskParameterException;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskParameter;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import se.pureit.util.i18n.I18N;

public class TaskBeanInfoUtil
{
  private static final String BEANINFO_SUFFIX = "BeanInfo";
  private static final String PARAMETER_EDITOR_SUFFIX = "ParameterEditor";

  /**
   * Shared by all calls. Null turns off the module check in determineBeanInfo; otherwise an
   * explicit TaskBeanInfo whose module is non-null and not in this set fails introspection.
   */
  public static Set<String> allowedModules = null;

  /**
   * Takes a vector with TaskNode-objects as input - introspects each of them and returns a vector
   * with all the introspected nodes
   */
  public static Vector introspectTasks(Vector taskNodes, ClassLoader classLoader)
  {
    // Nodes are changed in place. The returned vector holds the same node objects in input order,
    // including those that failed verification.
    if (taskNodes == null)
      return null;
    final Vector introspectedTaskNodes = new Vector(taskNodes.size());
    Enumeration e = taskNodes.elements();
    TaskNode taskNode;
    while (e.hasMoreElements())
    {
      taskNode = (TaskNode) e.nextElement();
      introspectTask(taskNode, classLoader);
      introspectedTaskNodes.addElement(taskNode);
    }
    return introspectedTaskNodes;
  }

  /**
   * Introspects task and sets properties and descriptions in the taskNode
   */
  public static void introspectTask(TaskNode taskNode, ClassLoader classLoader)
  {
    // These are reset first so that a node introspected again after an earlier attempt does not
    // keep its old verified flag or error text.
    taskNode.setVerified(false);
    taskNode.setNoOfInstances(1);
    taskNode.setErrorMsg("");

    String className = taskNode.getClassPath().trim();

    if (className != null && className.length() > 0)
    {
      try
      {
        final Class taskClass = loadClass(classLoader, className);
        // The instance is discarded; creating it checks that the class can be instantiated through
        // a no-argument constructor, and any failure lands in the catch clauses below.
        taskClass.newInstance();
        introspectTask(taskClass, taskNode);
        taskNode.setVerified(true);
      } catch (ClassNotFoundException ex)
      {
        taskNode.setErrorMsg(verifyError(taskNode.getClassPath(), getText("classNotFound"), ex));
      } catch (ClassCastException ex)
      {
        taskNode.setErrorMsg(verifyError(taskNode.getClassPath(), getText("classCastError"), ex));
      } catch (TaskParameterException ex)
      {
        taskNode.setErrorMsg(verifyError(taskNode.getClassPath(), getText("introspectionError"), ex));
      } catch (IllegalAccessException ex)
      {
        taskNode.setErrorMsg(verifyError(taskNode.getClassPath(), getText("illegalAccessError"), ex));
      } catch (Throwable ex)
      {
        // Any other error, such as InstantiationException or a parameter index out of range, gets
        // the generic header with no extra message line.
        taskNode.setErrorMsg(verifyError(taskNode.getClassPath(), null, ex));
      }
    }
    else
    {
      taskNode.setErrorMsg(getText("classNameMissing"));
    }
  }

  private static Class loadClass(ClassLoader classLoader, String name) throws ClassNotFoundException
  {
    // A null loader falls back to Class.forName, which uses the loader of this class.
    if (classLoader != null)
    {
      return classLoader.loadClass(name);
    }
    else
    {
      return Class.forName(name);
    }
  }

  private static String verifyError(String classPath, String msg, Throwable ex)
  {
    // The result reads "<verifyFailed> <classPath>" plus a newline, then the message line if one
    // is given, then "<exception> " and the exception message, which reads "null" when the
    // exception has none.
    final StringBuilder err = new StringBuilder();

    err.append(getText("verifyFailed"));
    err.append(" ");
    err.append(classPath);
    err.append("\n");

    if (msg != null)
    {
      err.append(msg);
      err.append("\n");
    }

    if (ex != null)
    {
      err.append(getText("exception")).append(' ');
      err.append(ex.getMessage());
    }

    return err.toString();
  }

  /**
   * Introspects task and changes the task-object with specified properties and descriptions.
   */
  private static void introspectTask(final Class taskClass, TaskNode taskNode) throws TaskParameterException
  {
    try
    {
      // Take the bean-info for the class.
      final BeanInfo tbi = determineBeanInfo(taskClass);

      final PropertyDescriptor[] pd = tbi.getPropertyDescriptors();

      // set class description
      final BeanDescriptor bd = tbi.getBeanDescriptor();
      if (bd != null)
      {
        final String classInfo = (String) bd.getValue("classInfo");
        if (classInfo != null)
        {
          taskNode.setGeneralInfo(classInfo);
        }
        final String description = (String) bd.getValue("description");
        if (description != null)
        {
          taskNode.setDescription(description);
        }
      }

      final Class cls = getCustomParameterEditorClass(taskClass);
      if (cls != null)
      {
        taskNode.setCustomParameterEditorClass(cls);
      }

      // The vector is pre-sized to the number of indexed properties, and each property is stored
      // at its own index, so indexes must lie within 0..count-1. With three indexed properties,
      // indexes 0, 1 and 2 fill slots 0 to 2, while an index of 3 throws. A repeated index
      // overwrites its slot and leaves another slot null. Properties without an index are skipped.
      final int validProperties = getPropertiesCount(pd);
      // Set return vector and set its size so that it fits all indexed task parameters
      final Vector v = new Vector(validProperties);
      v.setSize(validProperties);
      TaskParameter ta;
      for (int i = 0; i < pd.length; i++)
      {
        final Integer index = (Integer) pd[i].getValue("index");
        if (index != null)
        {
          ta = new TaskParameter(pd[i], taskNode);
          if (isSimpleTaskParamType(ta.getParmType()))
          {
            v.setElementAt(ta, index);
          }
          else if (isDictionaryTaskParamType(ta.getParmType()))
          {
            v.setElementAt(ta, index);
          }
          else
          {
            // A property of a type outside the simple and Dictionary sets rejects the whole class
            // rather than just being skipped.
            throw new TaskParameterException(I18N.getString(TaskBeanInfoUtil.class, "dataTypeError", new Object[]{ta.getParmType(), ta.getName()}));
          }
        }
      }
      taskNode.setTaskParameters(v);
    }
    catch (IntrospectionException e)
    {
      // Introspector failures are rethrown as TaskParameterException, so the caller reports them
      // as introspection errors.
      throw new TaskParameterException(e.getMessage());
    }
  }

  private static BeanInfo determineBeanInfo(final Class taskClass) throws IntrospectionException
  {
    boolean explicit;

    // Only the existence of the task name plus "BeanInfo" is probed here, through the task class's
    // own loader; a ClassNotFoundException selects the reflective path.
    try
    {
      // Loaded through the loader of the task class.
      final Class beanInfoClass = loadClass(taskClass.getClassLoader(), taskClass.getName() + BEANINFO_SUFFIX);
      // doublecheck access
      if (allowedModules != null)
      {
        try
        {
          // The BeanInfo is instantiated only for the module check. One that is not a TaskBeanInfo
          // or cannot be instantiated passes unchecked, while the TaskParameterException for a
          // module that is not allowed is not caught here and ends introspection.
          final TaskBeanInfo taskBeanInfo = (TaskBeanInfo) beanInfoClass.newInstance();
          String requiredModule = taskBeanInfo.getModule();
          if (requiredModule != null && !allowedModules.contains(requiredModule))
          {
            throw new TaskParameterException("requires module " + requiredModule);
          }
        }
        catch (ClassCastException ignored)
        {
          // the bean-info might not be a taskBeanInfo, but that is ok.
        }
        catch (InstantiationException ignored)
        {
        }
        catch (IllegalAccessException ignored)
        {
        }
      }
      explicit = true;
    }
    catch (ClassNotFoundException e)
    {
      explicit = false;
    }

    if (explicit)
    {
      // The Introspector finds the BeanInfo class itself by the same naming convention, so the
      // class loaded above is not passed on.
      return Introspector.getBeanInfo(taskClass);
    }
    else
    {
      // retrieve all parts of the beanInfo
      final BeanInfo reflectedBI = Introspector.getBeanInfo(taskClass, Introspector.IGNORE_ALL_BEANINFO);

      final PropertyDescriptor[] pdArr = reflectedBI.getPropertyDescriptors();

      // create list to hold valid properties (getter and setter present, type is a simple type or a Dictionary)
      final List validTaskProperties = new ArrayList();

      for (int i = 0; i < pdArr.length; i++)
      {
        final PropertyDescriptor pd = pdArr[i];

        // Keeps only properties with both a getter and a setter whose declared type is a supported
        // wrapper, String, StringBuffer, KeyValueVector or Dictionary subtype. Primitive types
        // such as int fail the equality checks and are dropped.
        if (pd.getReadMethod() != null && pd.getWriteMethod() != null &&
                (isSimpleTaskParamType(pd.getPropertyType()) ||
                        isDictionaryTaskParamType(pd.getPropertyType())))
        {
          pd.setValue("defaultValue", generateDefaultValue(pd.getPropertyType()));
          validTaskProperties.add(pd);
        }
      }
      // Sorting by property name gives the reflective BeanInfo a stable alphabetical order,
      // whatever order reflection returns.
      Collections.sort(validTaskProperties, new Comparator()
      {
        public int compare(Object o1, Object o2)
        {
          return ((PropertyDescriptor) o1).getName().compareTo(((PropertyDescriptor) o2).getName());
        }
      });

      final TaskBeanInfo tbi = new TaskBeanInfo();

      Iterator i = validTaskProperties.iterator();
      while (i.hasNext())
      {
        tbi.addBeanProperty((PropertyDescriptor) i.next());
      }

      return tbi;
    }
  }

  private static Object generateDefaultValue(final Class propertyType)
  {
    Object val = null;
    Exception pending = null;
    try
    {
      // Number types are built from the string "0", so an Integer property defaults to 0 and a
      // Double to 0.0. Map types and KeyValueVector use their no-argument constructor, which fails
      // for an interface such as Map itself.
      if (Number.class.isAssignableFrom(propertyType))
      {
        final Constructor c = propertyType.getConstructor(new Class[]{String.class});
        val = c.newInstance(new Object[]{"0"});
      }
      else if (propertyType.equals(String.class))
      {
        val = "";
      }
      else if (propertyType.equals(StringBuffer.class))
      {
        val = new StringBuffer();
      }
      else if (propertyType.equals(Boolean.class))
      {
        val = Boolean.FALSE;
      }
      else if (Map.class.isAssignableFrom(propertyType) ||
              propertyType.equals(KeyValueVector.class))
      {
        val = propertyType.newInstance();
      }
      else
      {
        // This exception is not caught by the clauses below, so it propagates as it is rather than
        // as the RuntimeException built afterwards.
        throw new IllegalArgumentException("unknown property type: " + propertyType);
      }
    }
    catch (NoSuchMethodException e)
    {
      pending = e;
    }
    catch (IllegalAccessException e)
    {
      pending = e;
    }
    catch (InvocationTargetException e)
    {
      pending = e;
    }
    catch (InstantiationException e)
    {
      pending = e;
    }

    // Checked reflection failures are gathered here and rethrown once as an unchecked
    // RuntimeException that keeps the cause.
    if (pending != null)
    {
      throw new RuntimeException("failed to create default value", pending);
    }

    return val;
  }

  private static Class getCustomParameterEditorClass(final Class taskClass)
  {
    final String name = taskClass.getName() + PARAMETER_EDITOR_SUFFIX;
    try
    {
      // The editor is looked up with Class.forName, so it resolves through this class's loader
      // rather than the task's. If it is absent, there is simply no custom editor.
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex)
    {
      return null;
    }
  }

  /**
   * Counts descriptors that carry an "index" value, the same test the filling loop uses, so the
   * vector size and the filled slots stay consistent.
   */
  private static int getPropertiesCount(final PropertyDescriptor[] tpd)
  {
    int sum = 0;

    for (int i = 0; i < tpd.length; i++)
    {
      final Integer index = (Integer) tpd[i].getValue("index");
      if (index != null)
      {
        sum++;
      }
    }
    return sum;
  }

  private static String getText(String key)
  {
    return I18N.getString(TaskBeanInfoUtil.class, key);
  }

  /**
   * Only exact class matches count, so subclasses and primitive types are not accepted.
   */
  private static boolean isSimpleTaskParamType(Class paramClass)
  {
    return (paramClass.equals(Boolean.class) ||
            paramClass.equals(Integer.class) ||
            paramClass.equals(Long.class) ||
            paramClass.equals(Float.class) ||
            paramClass.equals(Double.class) ||
            paramClass.equals(StringBuffer.class) ||
            paramClass.equals(String.class) ||
            paramClass.equals(KeyValueVector.class));
  }

  private static boolean isDictionaryTaskParamType(Class paramClass)
  {
    // Accepts Dictionary and any subclass of it, such as Hashtable.
    return Dictionary.class.isAssignableFrom(paramClass);
  }

  public static void main(String[] args) throws Throwable
  {
    // Calls the reflective overload directly, so failures surface as thrown exceptions instead of
    // as an error message on the node.
    final TaskNode tnode = new TaskNode();
    tnode.setName("herk");
    introspectTask(Class.forName("com.brinoro.task.tasks.basic.RuntimeSettingsTask"), tnode);
  }

}
