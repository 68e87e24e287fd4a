/*
 * Converts between a JDOM element tree and a tree of scenario nodes, in both directions. Reading
 * starts at getRoot(Document, ...), which finds the scenarios block and recursively turns
 * Scenario/TaskSequenceDistributor, TaskSequence and Task elements into distributor, sequence and
 * task nodes. Task nodes are cloned from templates resolved through the valid-task vector and
 * generic mappings, which are kept in fields for the read, and their TaskParameter children are
 * written into the clone's parameters. Writing starts at getRoot(TaskSequenceRootNode) and walks
 * the node children back into Scenario, TaskSequence and Task elements. Most bad input is reported
 * on standard output, and the element is skipped or given a default.
 */
package com.brinoro.task.model.xml;

import com.ideit.util.StringConverter;
import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.datasource.impl.DataSourceUtil;
import com.brinoro.task.distribution.DistributionInfo;
import com.brinoro.task.model.AbstractInfoNode;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.TaskSequenceNode;
import com.brinoro.task.model.TaskSequenceRootNode;
import com.brinoro.task.model.Util;
import com.brinoro.task.runtime.ExecCondition;
import com.brinoro.task.xml.AbstractDomAdapter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;

public class ScenarioModelDomAdapter extends AbstractDomAdapter {

  /**
   * Task templates used by getTaskNodeFor; they are only set by getRoot(Document, ...), so reading
   * tasks depends on that call having run first.
   */
  private Vector validTasks;
  /**
   * Passed together with validTasks to the Util class-path lookup; nullify() leaves this field in
   * place.
   */
  private Properties genericTasksMappings;

  public ScenarioModelDomAdapter() {
    // "Scenarios" is the block element name used both when looking up the block on read and when
    // creating the root element on write.
    super("Scenarios");
  }

  /**
   * Releases only the valid-task vector held since the last read; the generic mappings stay
   * referenced.
   */
  public void nullify() {
    this.validTasks = null;
  }

  /**
   * The root node itself produces no element: its children become the direct content of a new
   * "Scenarios" element.
   */
  public Element getRoot(TaskSequenceRootNode rootNode) {
    Element root = new Element(getBlockElementName());
    addElement(root, rootNode.children());
    return root;
  }

  /**
   * Returns null when neither block element exists under the document root, and throws only when a
   * block exists but validTasks is null. The arguments are stored in fields first so the nested
   * helpers can reach them during the recursion.
   */
  public TaskSequenceRootNode getRoot(Document doc, Vector validTasks, Properties genericTasksMappings)
      throws IllegalStateException {
    this.validTasks = validTasks;
    this.genericTasksMappings = genericTasksMappings;
    TaskSequenceRootNode rootNode = null;

    Element documentRootElement = doc.getRootElement();
    Element taskSequencesElement = null;

    // The "Scenarios" block is preferred; "TaskSequences" is only consulted when it is absent.
    taskSequencesElement = documentRootElement.getChild(getBlockElementName());
    // fall back to the "TaskSequences" element
    if (taskSequencesElement == null) {
      taskSequencesElement = documentRootElement.getChild("TaskSequences");
    }

    if (taskSequencesElement != null) {
      // This check comes after the block lookup, so a document without a scenarios block returns
      // null even if validTasks is null.
      if (validTasks == null) {
        throw new IllegalStateException("TaskSequenceModelDomAdapter.getRoot(): validTask vector is null!");
      }
      // add nodes recursivly to current root node
      rootNode = new TaskSequenceRootNode();
      addNode(rootNode, taskSequencesElement.getChildren().iterator());
      return rootNode;
    }
    return null;
  }

  // ------------------------------------------------
  // private pull methods to read data from XML file
  // ------------------------------------------------
  private void addNode(AbstractInfoNode parent, Iterator e) {
    // Dispatches on element name and silently skips any other name, so Distribution and MetaData
    // children of a Scenario pass through harmlessly when the recursion reads all its children. A
    // null node drops that element together with its whole subtree.
    while (e.hasNext()) {
      Element element = (Element) e.next();
      String elementName = element.getName();
      // Both names produce the same distributor node; the writer always emits "Scenario".
      if (elementName.equals("Scenario") || elementName.equals("TaskSequenceDistributor")) {
        TaskSequenceDistributorNode node = this.getDistributorNodeFor(element);
        if (node != null) {
          parent.add(node);
          // add child nodes to this node
          addNode(node, element.getChildren().iterator());
        }
      } else if (elementName.equals("TaskSequence")) {
        TaskSequenceNode node = this.getTaskSequenceNodeFor(element);
        if (node != null) {
          parent.add(node);
          // add child nodes to this node
          addNode(node, element.getChildren().iterator());
        }
      } else if (elementName.equals("Task")) {
        TaskNode node = this.getTaskNodeFor(element);
        if (node != null) {
          parent.add(node);
        }
      }
    }
  }

  /**
   * Never returns null, so distributor elements are always added to the tree; the Name and
   * LogicalNames attributes are optional and leave the node's own values when absent.
   */
  private TaskSequenceDistributorNode getDistributorNodeFor(Element element) {
    TaskSequenceDistributorNode node = new TaskSequenceDistributorNode();

    Attribute nameAttr = element.getAttribute("Name");
    if (nameAttr != null) {
      node.setName(nameAttr.getValue());
    }

    // read the distribuion information
    DistributionInfo di = getDistributionFor(element.getChild("Distribution"));
    if (di != null) {
      node.setDistributionInfo(di);
    }

    Element metaElt = element.getChild("MetaData");
    if (metaElt != null) {
      // getMetaDataFor returns null when no usable Meta entry exists, leaving the node's metadata
      // unset so the writer emits no MetaData element.
      KeyValueVector metaData = getMetaDataFor(metaElt);
      if (metaData != null) {
        node.setMetaData(metaData);
      }
    }

    Attribute logicalNamesAttr = element.getAttribute("LogicalNames");
    if (logicalNamesAttr != null) {
      node.setLogicalNames(logicalNamesAttr.getValue());
    }

    return node;
  }

  private DistributionInfo getDistributionFor(Element element) {

    // A missing Type attribute gives the type "none".
    String type = "none";
    Attribute typeAttr = element.getAttribute("Type");
    if (typeAttr != null) {
      type = typeAttr.getValue();
    } else {
      System.out.println("Attribute 'Type' missing for element '" + element.getName() + "'. none used as default");
    }
    // The numeric constructor arguments are all zero; only the type and the Param entries below
    // come from the XML.
    DistributionInfo di = new DistributionInfo(type, 0, 0, 0, 0, null);

    Iterator iter = element.getChildren("Param").iterator();

    while (iter.hasNext()) {
      Element entry = (Element) iter.next();
      String key = entry.getAttributeValue("Key");
      if (key == null) {
        System.out.println("Param element for " + element.getName() + " does not have Key attribute. Element Ignored!");
        continue;
      }
      // The text is trimmed, so a Param whose text is " 5 " with surrounding spaces is stored as
      // "5".
      Object value = entry.getTextTrim();
      di.setParam(key, value.toString());
    }
    return di;
  }

  /**
   * Keeps a Meta child only when it has a non-empty Name and any Value attribute: Name="a"
   * Value="" is kept, while Name="" or a missing Value is reported and dropped. Non-Meta children
   * are reported as unexpected.
   */
  private KeyValueVector getMetaDataFor(Element element) {
    KeyValueVector metaData = new KeyValueVector();

    Iterator i = element.getChildren().iterator();
    while (i.hasNext()) {
      Element elt = (Element) i.next();
      if ("Meta".equals(elt.getName())) {
        String name = null;
        String value = null;
        Attribute attr = elt.getAttribute("Name");
        if (attr != null) {
          name = attr.getValue();
        }
        attr = elt.getAttribute("Value");
        if (attr != null) {
          value = attr.getValue();
        }
        if (name != null && name.length() > 0 && value != null) {
          metaData.addKeyValue(name, value);
        } else {
          System.out.println("Element 'Meta' missing attribute name or value: " + elt);
        }
      } else {
        System.out.println("Unexpected element: " + elt);
      }
    }
    // An empty result becomes null so callers never attach empty metadata.
    if (metaData.size() > 0) {
      return metaData;
    } else {
      return null;
    }
  }

  /**
   * Returns null only when Instances is present but not an integer, which drops the sequence and
   * its children. A missing Name or Instances leaves the node's own default in place.
   */
  private TaskSequenceNode getTaskSequenceNodeFor(Element element) {
    TaskSequenceNode node = new TaskSequenceNode();

    Attribute nameAttr = element.getAttribute("Name");
    if (nameAttr != null) {
      node.setName(nameAttr.getValue());
    } else {
      System.out.println("Attribute 'Name' missing for element '" + element.getName() + "'. Default name is used");
    }

    Attribute instAttr = element.getAttribute("Instances");
    if (instAttr != null) {
      try {
        node.setNoOfInstances(instAttr.getIntValue());
      } catch (DataConversionException e) {
        conversionErrorFor(element, e);
        return null;
      }
    } else {
      System.out.println("Attribute 'Instances' missing for element '" + element.getName() + "'. 1 used as default");
    }

    Attribute condAttr = element.getAttribute("ExecCondition");
    if (condAttr != null) {
      try {
        node.setExecCondition(ExecCondition.create(condAttr.getValue()));
      } catch (IllegalArgumentException e){
        System.out.println("Attribute 'ExecCondition' invalid value for element '" + element.getName() + "'. none used as default");
      }
    }
    // set default to none
    if(node.getExecCondition() == null){
      node.setExecCondition(ExecCondition.NONE);
    }
    
    return node;
  }

  /**
   * Resolves the Class attribute against the valid tasks and generic mappings; an unknown or
   * unverified class drops the task. Name and instance count are then set on a clone rather than
   * on the template.
   */
  private TaskNode getTaskNodeFor(Element element) {

    String classPath = element.getAttributeValue("Class");
    TaskNode orgNode = Util.getTaskNodeForClassPath(classPath, validTasks, genericTasksMappings);
    if (orgNode == null) {
      System.out.println("Task '" + classPath + "' is not among the valid tasks. Task ignored!");
      return null;
    }
    if (!orgNode.isVerified()) {
      System.out.println("Task '" + classPath + "' is not verified correctly. Task ignored!");
      return null;
    }
    TaskNode node = (TaskNode) orgNode.clone();
    String taskName = element.getAttributeValue("Name");
    // The template's name is kept when the element has no Name attribute.
    if (taskName != null) {
      node.setName(taskName);
    }

    try {
      // A non-integer Instances value lands in the catch below and drops the task.
      node.setNoOfInstances(element.getAttribute("Instances").getIntValue());
      Vector parameters = node.getTaskParameters();
      Iterator iter = element.getChildren("TaskParameter").iterator();
      while (iter.hasNext()) {
        Element paramElement = (Element) iter.next();
        // taskName is only used in messages and may be null when the element had no Name
        // attribute.
        setTaskParameter(taskName, paramElement, parameters);
      }
      return node;
    } catch (DataConversionException e) {
      conversionErrorFor(element, e);
    }
    return null;

  }

  // ------------------------------------------------
  // private push methods to write data to XML file
  // ------------------------------------------------
  private void addElement(Element parent, Enumeration e) {
    while (e.hasMoreElements()) {
      AbstractInfoNode node = (AbstractInfoNode) e.nextElement();
      if (node instanceof TaskSequenceDistributorNode) {
        TaskSequenceDistributorNode theNode = (TaskSequenceDistributorNode) node;
        Element element = getElementFor(theNode);
        parent.addContent(element);
        // add child elements
        addElement(element, node.children());
      } else if (node instanceof TaskSequenceNode) {
        TaskSequenceNode theNode = (TaskSequenceNode) node;
        Element element = getElementFor(theNode);
        parent.addContent(element);
        // add child elements
        addElement(element, node.children());
      } else if (node instanceof TaskNode) {
        TaskNode theNode = (TaskNode) node;
        Element element = getElementFor(theNode);
        parent.addContent(element);
      }
    }
  }

  /**
   * Child order is Distribution, then an optional MetaData, then the sequences that addElement
   * appends after this returns.
   */
  private Element getElementFor(TaskSequenceDistributorNode node) {
    Element element = new Element("Scenario");
    element.setAttribute("Name", node.getName());

    element.addContent(getElementFor(node.getDistributionInfo()));

    if (node.getMetaData() != null) {
      element.addContent(getElementForMetaData(node.getMetaData()));
    }

    element.setAttribute("LogicalNames", node.getLogicalNames());
    return element;
  }

  /**
   * One Meta element per pair, in index order; keys and values are cast to String.
   */
  private Element getElementForMetaData(KeyValueVector metaData) {
    Element element = new Element("MetaData");

    for (int i = 0; i < metaData.size(); i++) {
      Element m = new Element("Meta");
      m.setAttribute("Name", (String) metaData.keyAt(i));
      m.setAttribute("Value", (String) metaData.valueAt(i));
      element.addContent(m);
    }

    return element;
  }

  /**
   * Param elements follow the Hashtable's enumeration order, so the order can differ from the
   * order they were read in.
   */
  private Element getElementFor(DistributionInfo di) {
    Element element = new Element("Distribution");
    element.setAttribute("Type", di.getType());

    Hashtable params = di.getParams();
    // if params are specified..
    if (params != null) {
      Enumeration e = params.keys();
      // add them
      while (e.hasMoreElements()) {
        Element paramElement = new Element("Param");
        element.addContent(paramElement);
        String key = (String) e.nextElement();
        Object value = params.get(key);
        paramElement.setAttribute("Key", key);
        paramElement.setText(value.toString());
      }
    }
    return element;
  }

  /**
   * Only the attributes are written here; child tasks are appended by addElement.
   */
  private Element getElementFor(TaskSequenceNode node) {
    Element element = new Element("TaskSequence");
    element.setAttribute("Name", node.getName());
    element.setAttribute("Instances", Integer.toString(node.getNoOfInstances()));
    element.setAttribute("ExecCondition", node.getExecCondition().getValue());
    return element;
  }

  /**
   * The Class attribute written here is what getTaskNodeFor resolves on read; parameters are
   * emitted in vector order.
   */
  private Element getElementFor(TaskNode node) {
    Element element = new Element("Task");
    element.setAttribute("Name", node.getName());
    element.setAttribute("Instances", Integer.toString(node.getNoOfInstances()));
    element.setAttribute("Class", node.getClassPath());
    Vector parameters = node.getTaskParameters();

    Enumeration e = parameters.elements();
    while (e.hasMoreElements()) {
      TaskParameter param = (TaskParameter) e.nextElement();
      element.addContent(getTaskParameter(param));
    }
    return element;
  }

  /**
   * Produces the three shapes the readers expect: KeyValue children, HashTable children, or plain
   * text. A null simple value leaves the element empty.
   */
  private Element getTaskParameter(TaskParameter param) {
    Element parameterElement = new Element("TaskParameter");
    parameterElement.setAttribute("Method", param.getName());
    Object val = param.getValue();

    if (val instanceof KeyValueVector) {
      KeyValueVector kvv = (KeyValueVector) val;
      for (int i = 0; i < kvv.size(); i++) {
        String key = (String) kvv.keyAt(i);
        Object value = kvv.valueAt(i);
        Element keyValueElement = new Element("KeyValue");
        parameterElement.addContent(keyValueElement);
        keyValueElement.setAttribute("Key", key);
        keyValueElement.setText(value.toString());
      }
    } else if (val instanceof Hashtable) {
      Hashtable ht = (Hashtable) val;
      Enumeration htKeys = ht.keys();
      while (htKeys.hasMoreElements()) {
        String key = (String) htKeys.nextElement();
        Object value = ht.get(key);
        Element hashTableElement = new Element("HashTable");
        parameterElement.addContent(hashTableElement);
        hashTableElement.setAttribute("Key", key);
        hashTableElement.setText(value.toString());
      }
    } else {
      if (val != null) {
        parameterElement.setText(val.toString());
      }
    }
    return parameterElement;
  }

  /**
   * Matches Method case-insensitively against the task's parameters and takes the first hit; the
   * reader is chosen by the parameter's declared type, not by the element's content. An unknown
   * name is reported only when the element has text, so empty leftovers are dropped silently.
   */
  private void setTaskParameter(String taskName, Element element, Vector taskParms) {
    String elementName = element.getAttributeValue("Method");
    if (elementName == null) {
      missingAttributeFor(element, "Method");
      return;
    }
    TaskParameter taskParam = null;
    Enumeration e = taskParms.elements();
    while (e.hasMoreElements()) {
      TaskParameter tmp = (TaskParameter) e.nextElement();
      if (tmp.getName().equalsIgnoreCase(elementName)) {
        taskParam = tmp;
        break;
      }
    }

    if (taskParam == null) {
      String valueAsString = element.getTextTrim();
      if (valueAsString != null && valueAsString.length() > 0) {
        System.out.println("Did not find any Task Parameter with the name '" + elementName + "' for Task '"
            + taskName + "'. Parameter ignored");
      }
      return;
    }
    if (taskParam.getParmType().equals(KeyValueVector.class)) {
      setKeyValueTaskParameter(element, taskParam);
    } else if (taskParam.getParmType().equals(Hashtable.class)) {
      setHashTableTaskParameters(element, taskParam);
    } else {
      setSimpleTaskParameter(element, taskParam);
    }
  }

  /**
   * Refills the parameter's existing KeyValueVector in place after clearing it. Text is taken
   * untrimmed, unlike Param values.
   */
  private void setKeyValueTaskParameter(Element elem, TaskParameter taskParam) {

    KeyValueVector v = (KeyValueVector) taskParam.getValue();
    v.removeAllElements();
    Object key = null;
    Object value = null;
    Iterator iter = elem.getChildren("KeyValue").iterator();
    while (iter.hasNext()) {
      key = null;
      value = null;
      Element keyValue = (Element) iter.next();
      key = keyValue.getAttributeValue("Key");
      if (key == null) {
        System.out.println("KeyValue element for '" + elem.getName() + "' does not have Key attribute. Ignored!");
        continue;
      }
      value = keyValue.getText();
      v.addKeyValue(key, value);
    }
  }

  /**
   * Refills the existing Hashtable in place; a repeated Key keeps the later entry because put
   * replaces the earlier value.
   */
  private void setHashTableTaskParameters(Element elem, TaskParameter taskParam) {
    Hashtable v = (Hashtable) taskParam.getValue();
    v.clear();
    Object key = null;
    Object value = null;
    Iterator iter = elem.getChildren("HashTable").iterator();
    while (iter.hasNext()) {
      key = null;
      value = null;
      Element entry = (Element) iter.next();
      key = entry.getAttributeValue("Key");
      if (key == null) {
        System.out.println("HashTable element for " + elem.getName() + " does not have Key attribute. Ignored!");
        continue;
      }
      value = entry.getText();
      v.put(key, value);
    }
  }

  /**
   * Data-source and variable references are stored as the raw string without conversion. Other
   * text is converted to the parameter type, and a NumberFormatException falls back to the
   * default: text "abc" for an Integer parameter yields the default value.
   */
  private void setSimpleTaskParameter(Element elem, TaskParameter taskParam) {
    String strValue = elem.getText();
    Object value = null;
    if (isDynamicValue(strValue)) {
      value = strValue;
    } else {
      try {
        value = StringConverter.convert(strValue, taskParam.getParmType());
      } catch (NumberFormatException e) {
        value = taskParam.getDefaultValue();
      }
    }
    taskParam.setValue(value);

  }

  /**
   * True when DataSourceUtil recognises the string, or when it both starts with the variable
   * prefix and ends with the variable suffix.
   */
  private boolean isDynamicValue(String strValue) {

    // --------------------------------------------
    // is param a data source reference ?
    // -------------------------------------------
    if (DataSourceUtil.isDataSourceParam(strValue)) {
      return true;
    }

    // --------------------------------------------
    // is param a variable reference?
    // -------------------------------------------
    if (strValue.startsWith(TaskSequenceDistributorNode.DEFAULT_VAR_PREFIX)
        && strValue.endsWith(TaskSequenceDistributorNode.DEFAULT_VAR_SUFFIX)) {
      return true;
    }
    return false;
  }

}
