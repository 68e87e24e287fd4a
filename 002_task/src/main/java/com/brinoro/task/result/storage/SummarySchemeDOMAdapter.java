package com.brinoro.task.result.storage;

import com.brinoro.task.result.TaskSummary;

import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Converts a task summary scheme tree and its depth limit to and from a JDOM document.
 */
public class SummarySchemeDOMAdapter {
  
  
  public final static String ELT_ROOT = "SummaryScheme";

  public final static String ELT_SUMMARY = "Summary";

  public final static String ELT_DEPTH = "DepthLimit";

  public final static String ATTR_NAME = "name";
  
  
  public final static String DEPTH_FULL = "FULL_DEPTH";

  public final static String DEPTH_SEQ = "SEQ_ONLY";


/**
 * Creates a summary scheme object tree from a document
 * @param doc XML document containing the scheme
 * @return Root node summary scheme
 * @exception JDOMException if document was malformed
 */
  public static TaskSummary getSummaryScheme(Document doc)
    throws JDOMException
  {
    Element docRoot = null;
    try {
      docRoot = doc.getRootElement();
    } catch (IllegalStateException ise) {
      throw new JDOMException("no root element found in document");
    }
    // Only the first Summary child of the root is used as the scheme root; any others are ignored.
    Element root = docRoot.getChild(ELT_SUMMARY);
    if (root == null) {      
      throw new JDOMException("document empty");
    }
    TaskSummary summaryScheme = buildTaskSummary(root);
    // The root's nested Summary children are read here, not by buildTaskSummary, which sets only
    // the name and type.
    Iterator i = root.getChildren(ELT_SUMMARY).iterator();
    while (i.hasNext())
      summaryScheme.addTaskSummary(getTaskSummary((Element) i.next()));
    
    return summaryScheme;
  }



/**
 * Creates the depth limit given a task summary scheme XML document.
 *
 * @param doc XML document containing the depth limit
 * @return int depth limit
 * @exception JDOMException if document was malformed
 */
  public static int getDepthLimit(Document doc)
    throws JDOMException
  {
    Element docRoot = null;
    try {
      docRoot = doc.getRootElement();
    } catch (IllegalStateException ise) {
      throw new JDOMException("no root element found in document");
    }
    Element depthElt = docRoot.getChild(ELT_DEPTH);
    if (depthElt == null) {
      throw new JDOMException("no element " + ELT_DEPTH);
    }
    // getTextTrim returns an empty string, not null, for an element with no text; empty text fails
    // the number parse below.
    String depthStr = depthElt.getTextTrim();
    if (depthStr == null) {
      throw new JDOMException("no element " + ELT_DEPTH);
    }
    int depthLimit = 0;
    // The keywords must match exactly, case included; FULL_DEPTH becomes Integer.MAX_VALUE and
    // SEQ_ONLY becomes -1, mirroring getDocument.
    if (depthStr.equals(DEPTH_FULL)) {
      depthLimit = Integer.MAX_VALUE;
    } else if (depthStr.equals(DEPTH_SEQ)) {
      depthLimit = -1;
    } else {
      try {
        depthLimit = Integer.parseInt(depthElt.getTextTrim());
      } catch (Exception e) {
        throw new JDOMException(ELT_DEPTH + ": invalid value: " + e);
      }
    }
    return depthLimit;
  }

/**
 * Creates a basic task summary from a summary element.
 * @param elt XML object representing a task summary node.
 * @return Task summary object with name and perhaps, unknown type.
 * @exception JDOMException if the Element could not be parsed into a TaskSummary.
 */
  private static TaskSummary buildTaskSummary(Element elt)
    throws JDOMException
  {
    String name = elt.getAttributeValue(ATTR_NAME);
    List children = elt.getChildren();
    // type 1 for nodes with children, 0 for leaves
    int type = (children.size() > 0) ? 1 : 0;
    if (name == null) {
      throw new JDOMException("attribute 'name' missing: " + elt);
    }
    return new TaskSummary(name, type);
  }


/**
 * Creates a summary scheme object tree from a "Summary" document element
 * @param elt XML object containing the scheme
 * @return Root node task summary
 * @exception JDOMException if document was malformed
 */
  public static TaskSummary getTaskSummary(Element elt)
    throws JDOMException
  {
    TaskSummary summary = buildTaskSummary(elt);
    Iterator i = elt.getChildren(ELT_SUMMARY).iterator();
    while (i.hasNext())
      summary.addTaskSummary(getTaskSummary((Element) i.next()));
    
    return summary;
  }


/**
 * Creates an XML document from the given task summary scheme.
 *
 * @param summaryScheme Root node task summary of that to be converted.
 * @param depthLimit Summary depth desired to store.
 * @return XML document that can be written to a scheme file.
 */
  public static Document getDocument(TaskSummary summaryScheme,
                                     int depthLimit)
  {
    Element docRoot = new Element(ELT_ROOT);
    Element depthElt = new Element(ELT_DEPTH);
    String depthStr = null;
    // Only MAX_VALUE and -1 are written as keywords; any other value, including other negatives,
    // is written as a decimal number, for example 3 becomes "3".
    if (depthLimit == Integer.MAX_VALUE) {
      depthStr = DEPTH_FULL;
    } else if (depthLimit == -1) {
      depthStr = DEPTH_SEQ;
    } else {
      depthStr = "" + depthLimit;
    }
    depthElt.setText(depthStr);
    docRoot.addContent(depthElt);
    
    Element root = new Element(ELT_SUMMARY);
    root.setAttribute(ATTR_NAME, summaryScheme.getName());
    // Children are written by getElement, which writes only names, so the type is rebuilt from the
    // structure when the document is read back.
    Iterator i = summaryScheme.getSummaries().iterator();
    while (i.hasNext())
      root.addContent(getElement((TaskSummary) i.next()));
    docRoot.addContent(root);
    return new Document(docRoot);
  }

/**
 * Creates an XML summary scheme element from the given task summary scheme.
 *
 * @param summary Scheme to be converted.
 * @return XML summary scheme element that can be written to a scheme file.
 */
  public static Element getElement(TaskSummary summary)
  {
    Element summaryElt = new Element(ELT_SUMMARY);
    summaryElt.setAttribute(ATTR_NAME, summary.getName());
    Iterator i = summary.getSummaries().iterator();
    while (i.hasNext())
      summaryElt.addContent(getElement((TaskSummary) i.next()));
    
    return summaryElt;
  }

}
