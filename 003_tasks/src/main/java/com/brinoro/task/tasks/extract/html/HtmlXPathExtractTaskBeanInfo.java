/*
 * JavaBeans metadata for HtmlXPathExtractTask: the XPath expression and list-mode parameters are
 * added on top of the inherited base set. getBeanDescriptor supplies the description and help text
 * that a tool displays for the task.
 */
package com.brinoro.task.tasks.extract.html;

import com.brinoro.task.tasks.extract.ExtractTaskBaseBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class HtmlXPathExtractTaskBeanInfo extends ExtractTaskBaseBeanInfo {

  /**
   * All descriptors refer to this class, so parameter names must match its accessors.
   */
  private static final Class beanClass = HtmlXPathExtractTask.class;

  @Override
  public PropertyDescriptor[] getPropertyDescriptors() {
      // Sets up the base parameters first so the two added here join the same list.
      super.initBeanProperties();

      // Corresponds to getXpathExpression/setXpathExpression; the default is empty.
      addTaskParameter(beanClass,
                       "xpathExpression",
                       "Xpath Expression",
                       "String specifying the xpath expression ",
                       "");
      // The literal false is autoboxed to a Boolean default, matching the field's initial value.
      addTaskParameter(beanClass,
                       "nodeList",
                       "Return data as list",
                       "Select if expression assumed to return a list of values",
                       false);
      
      return getBeanProperties();
  }

  @Override
  public BeanDescriptor getBeanDescriptor() {
      BeanDescriptor bd = new BeanDescriptor(beanClass);

      bd.setValue("description", "HTML extract task using XPATH");

      // Describes the lenient, namespace-free parsing and the one-variable-per-item behaviour of
      // list mode.
      bd.setValue("classInfo",
                  "Task used to extract from HTML using XPATH expressions.\n\n" +
                  "HTML code is parsed using a parser that, instead of parsing well-formed or valid XML, \n" +
                  "parses HTML. Name spaces are not used when parsing.\n"+
                  "If \"Return data as List\" is selected a varible will be assigned for each item returned.\n\n" +
                  "For information regarding XPATH syntax see tutorials on the net, such as www.zvon.org.\n");
      return bd;
  }
}
