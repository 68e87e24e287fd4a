/*
 * Declares ScriptTask's two parameters (the engine choice and the script text) and its description
 * texts for the bean tooling. Unlike the other bean infos here, it keeps the inherited Timeout
 * property.
 */
package com.brinoro.task.tasks.basic;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class ScriptTaskBeanInfo extends TaskBeanInfo {
  private final static Class beanClass = ScriptTask.class;

  public PropertyDescriptor[] getPropertyDescriptors() {
    // Because this defaults to false, a new task uses the per-runtime interpreter rather than the
    // shared engine.
    addTaskParameter(beanClass, "globalEngine", "Use Global Script Engine", "Use Global Script Engine or use one dedicated for this Scenario",false);
    // With an empty buffer as the default, a new task does nothing, since ScriptTask returns at
    // once on a blank script.
    addTaskParameter(beanClass, "execScript", "Script", "Script to execute. Variables 'runtime'and 'resultHandler' are declared", new StringBuffer());
    return getBeanProperties();
  }

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(beanClass);
    bd.setValue("description", "Custom script task. Executes a custom BeanShell script with BrinoRo API access.");
    bd.setValue("classInfo", "This task executes a custom BeanShell script (scripted Java).\n" +
        "The Global Script Engine is shared among all tasks in the executing runtime and can be used\n" +
        "for simple non-blocking scripts. Use a script engine dedicated to this scenario for more\n" +
        "advanced scripts, but be aware that this uses more system resources.\n" +
        "The variables 'runtime' and 'resultHandler' are defined before execution.\n" +
        "Refer to BrinoRo API documentation for more details on how to use runtime and resultHandler.");
    return bd;
  }
}
