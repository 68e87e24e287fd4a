package com.brinoro.task.result.storage;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Converts a TaskSummarySpec to and from a TaskSummarySpec XML element whose ten children each
 * hold "true" or "false".
 */
public class TaskSummarySpecDOMAdapter {


  public final static String ELT_SUMMARY_SPEC = "TaskSummarySpec";

  public final static String ELT_TASKS_IGNORED_COUNT = "TasksIgnoredCount";

  public final static String ELT_TASKS_TIMEDOUT_COUNT = "TasksTimedoutCount"; 

  public final static String ELT_TASKS_FAILED_COUNT = "TasksFailedCount";
   
  public final static String ELT_TASKS_OK_COUNT = "TasksOkCount";

  public final static String ELT_TRANSACTION_COUNT = "TransactionCount";

  public final static String ELT_MIN_TIME = "MinTime";

  public final static String ELT_MAX_TIME = "MaxTime";

  public final static String ELT_TOTAL_TIME = "TotalTime";
  
  public final static String ELT_BYTES_READ = "BytesRead";
  
  public final static String ELT_BYTES_WRITTEN = "BytesWritten";
  




  public static TaskSummarySpec getSummarySpec(Document doc)
    throws JDOMException
  {
    Element docRoot = null;
    try {
      docRoot = doc.getRootElement();
    } catch (IllegalStateException ise) {
      throw new JDOMException("no root element found in document");
    }
    // A missing TaskSummarySpec element is not an error; callers receive null.
    Element spec = docRoot.getChild(ELT_SUMMARY_SPEC);
    if (spec == null)
      return null;
    
    TaskSummarySpec summarySpec = buildSpec(spec);
    
    return summarySpec;
  }
  

/**
 * Creates a summary spec object from a "TaskSummarySpec" element.
 *
 */
  private static TaskSummarySpec buildSpec(Element elt)
    throws JDOMException
  {
    TaskSummarySpec spec = null;
    
    // Every one of the ten child elements is required; a missing child makes getChild return null
    // and the call fails with a NullPointerException, not a JDOMException.
    boolean ignoreCnt = getBoolean(elt.getChild(ELT_TASKS_IGNORED_COUNT).getText());
    boolean timoutCnt = getBoolean(elt.getChild(ELT_TASKS_TIMEDOUT_COUNT).getText());
    boolean failedCnt = getBoolean(elt.getChild(ELT_TASKS_FAILED_COUNT).getText());
    boolean okCnt = getBoolean(elt.getChild(ELT_TASKS_OK_COUNT).getText());
    boolean transCnt = getBoolean(elt.getChild(ELT_TRANSACTION_COUNT).getText());
    boolean minTime = getBoolean(elt.getChild(ELT_MIN_TIME).getText());
    boolean maxTime = getBoolean(elt.getChild(ELT_MAX_TIME).getText());
    boolean totalTime = getBoolean(elt.getChild(ELT_TOTAL_TIME).getText());
    boolean bytesRead = getBoolean(elt.getChild(ELT_BYTES_READ).getText());
    boolean bytesWritten = getBoolean(elt.getChild(ELT_BYTES_WRITTEN).getText());
    
    spec = new TaskSummarySpec(ignoreCnt, timoutCnt, failedCnt, okCnt,
                               transCnt, minTime, maxTime, totalTime,
                               bytesRead, bytesWritten);
    return spec;
  }


/**
 * Creates a JAVA boolean  object from a boolean string representation.
 * @param boolString String to convert
 * @return boolean
 */
  private static boolean getBoolean(String boolString)
  {
    // Only "true" with exact case, after trimming, counts as true; "TRUE", "yes" or "1" all read
    // as false.
    String boolS = boolString.trim();
    if ("true".equals(boolS))
      return true;
    
    return false;
  }


/**
 * Creates an XML boolean element from the given boolean.
 *
 * @param name boolean is wrapped in an Element with this name
 * @param value boolean value to convert to an Element.
 * @return XML element that can be inserted into another one.
 */
  private static Element boolElement(String name, boolean value)
  {
    Element el = new Element(name);
    String boolS = "false";
    if (value)
      boolS = "true";
    
    el.setText(boolS);
    return el;
    
  }
  


/**
 * Creates an XML task summary spec element from the given spec.
 *
 * @param spec Spec to be converted.
 * @return XML task summary spec element.
 */
  public static Element getElement(TaskSummarySpec spec)
  {
    // Child order here need not match buildSpec, since children are looked up by name, but the
    // element names must match.
    Element sp = new Element(ELT_SUMMARY_SPEC);
    sp.addContent(boolElement(ELT_TASKS_IGNORED_COUNT, spec.doStoreTasksIgnoredCount()));
    sp.addContent(boolElement(ELT_TASKS_TIMEDOUT_COUNT, spec.doStoreTasksTimedoutCount()));
    sp.addContent(boolElement(ELT_TASKS_FAILED_COUNT, spec.doStoreTasksFailedCount()));
    sp.addContent(boolElement(ELT_TASKS_OK_COUNT, spec.doStoreTasksOkCount()));
    sp.addContent(boolElement(ELT_TRANSACTION_COUNT, spec.doStoreTransactionCount()));
    sp.addContent(boolElement(ELT_MIN_TIME, spec.doStoreMinTime()));
    sp.addContent(boolElement(ELT_MAX_TIME, spec.doStoreMaxTime()));
    sp.addContent(boolElement(ELT_TOTAL_TIME, spec.doStoreTotalTime()));
    sp.addContent(boolElement(ELT_BYTES_READ, spec.doStoreBytesRead()));
    sp.addContent(boolElement(ELT_BYTES_WRITTEN, spec.doStoreBytesWritten()));
    
    return sp;
  }



}
