/*
 * JavaBeans metadata for HtmlExtractLinkTask, so a tool can list its editable parameters and show
 * help text. getPropertyDescriptors first sets up the inherited base parameters, adds the two
 * parameters specific to this task, then returns the whole accumulated list. getBeanDescriptor
 * builds a fresh descriptor with a short description and a longer "classInfo" help text.
 */
package com.brinoro.task.tasks.extract.html;

import com.brinoro.task.tasks.extract.ExtractTaskBaseBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class HtmlExtractLinkTaskBeanInfo extends ExtractTaskBaseBeanInfo {

  /**
   * Every descriptor here refers to this class, so the parameter names below must match its getter
   * and setter pairs.
   */
  private static final Class beanClass = HtmlExtractLinkTask.class;

  @Override
  public PropertyDescriptor[] getPropertyDescriptors() {
      // Runs first so the shared base parameters are in place before the task-specific ones are
      // added to the same list.
      super.initBeanProperties();

      // Corresponds to getLinkName/setLinkName; the default is the empty string.
      addTaskParameter(beanClass,
                       "linkName",
                       "Link Name",
                       "String to match the link against ",
                       "");
      // Corresponds to getSearchImage/setSearchImage; Boolean.FALSE matches the field's default.
      addTaskParameter(beanClass,
                       "SearchImage",
                       "Search Image",
                       "Search for image tags within anchor",
                       Boolean.FALSE);
      return getBeanProperties();
  }

  @Override
  public BeanDescriptor getBeanDescriptor() {
      BeanDescriptor bd = new BeanDescriptor(beanClass);

      bd.setValue("description", "HTML extract link task");

      // The help example follows the first-match rule: "Text" matches link1 and link2 and picks
      // /link1, while "goto" appears only in the img inside link4's anchor, so it matches only in
      // image mode.
      bd.setValue("classInfo",
                  "Task used to extract HREF links from  previous Task result\n" +
                  "response and to assign found value to a variable.\n\n" +
                  "If \"Search Image\" is specified, the search is performed for the \n" +
                  "IMG SRC tag instead of in the text part of a HTML link.\n\n" +
                  "An example, the following HTML is got as a response to the previous Task. \n\n" +
                  "    <a href=\"/link1\">Text1</a>\n" +
                  "    <a href=\"/link2\">Text2</a>\n" +
                  "    <a href=\"/link3\">Message1</a>\n" +
                  "    <a href=\"/link4\"><img src=\"goto4.gif\"</a>\n\n" +
                  "  Assume the parameter 'Variable Name' = 'reference'\n" +
                  "  Link Name='Text'  -> reference='/link1'   First match choosen\n" +
                  "  Link Name='Mess'  -> reference='/link3\n" +
                  "  Link Name='goto'  -> No match. Would match 'link4' if Search Image is checked\n\n" +
                  "Result metrics from this task is not reported");
      return bd;
  }
}
