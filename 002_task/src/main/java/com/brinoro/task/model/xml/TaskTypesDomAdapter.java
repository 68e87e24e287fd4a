/*
 * Reads and writes the list of custom task types held under a "Tasks" block. Reading turns each
 * Task element into a new TaskNode whose class path and package come from its Class attribute, and
 * drops any whose class path equals that of a valid task. Writing emits one Task element with a
 * Class attribute per TaskNode.
 */
package com.brinoro.task.model.xml;

import com.brinoro.task.model.AbstractInfoNode;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.xml.AbstractDomAdapter;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

public class TaskTypesDomAdapter extends AbstractDomAdapter {

  public TaskTypesDomAdapter() {
    super("Tasks");
  }

  public Element getTasks(Vector tasks) {
    Element root = new Element(getBlockElementName());
    addElement(root, tasks.elements());
    return root;
  }

  /**
   * Returns null when the document has no Tasks block, and a possibly empty vector when the block
   * exists.
   */
  public Vector getTasks(Document doc, Vector validTasks) {
    Vector v = new Vector();
    Element documentRootElement = doc.getRootElement();
    if (documentRootElement != null) {
      Element tasksElement = documentRootElement.getChild(getBlockElementName());
      if (tasksElement != null) {
        addNode(v, validTasks, tasksElement.getChildren().iterator());
        return v;
      }
    }
    return null;
  }

  private void addNode(Vector v, Vector validTasks, Iterator e) {

    // Non-Task elements are ignored; each task is compared against every valid task by exact
    // class-path string equality.
    while (e.hasNext()) {
      Element element = (Element) e.next();
      String elementName = element.getName();
      if (elementName.equals("Task")) {
        TaskNode node = getTaskNodeFor(element);
        if (node != null) {
          boolean found = false;
          Enumeration validEntries = validTasks.elements();
          while (validEntries.hasMoreElements()) {
            TaskNode validNode = (TaskNode) validEntries.nextElement();
            if (validNode.getClassPath().equals(node.getClassPath())) {
              found = true;
              break;
            }
          }
          if (!found) {
            v.addElement(node);
          } else {
            System.out.println("Custom task '" + node.getClassPath() + "' is a generic " + "task. Ignored!");
          }
        }
      }
    }
  }

  /**
   * A missing Class attribute is reported and yields null, so that element is skipped.
   */
  private TaskNode getTaskNodeFor(Element element) {
    String classPath = element.getAttributeValue("Class");
    if (classPath == null) {
      missingAttributeFor(element, "Class");
      return null;
    }
    TaskNode node = new TaskNode();
    node.setClassPath(classPath);
    node.setTaskPackage(classPath);
    return node;
  }

  /**
   * Entries that are not TaskNode instances are skipped.
   */
  private void addElement(Element parent, Enumeration e) {
    while (e.hasMoreElements()) {
      AbstractInfoNode node = (AbstractInfoNode) e.nextElement();
      if (node instanceof TaskNode) {
        TaskNode theNode = (TaskNode) node;
        Element element = getElementFor(theNode);
        parent.addContent(element);
      }
    }
  }

  /**
   * Only the class path is written, so a write and read back keeps just that attribute.
   */
  private Element getElementFor(TaskNode node) {
    Element element = new Element("Task");
    element.setAttribute("Class", node.getClassPath());
    return element;
  }

}
