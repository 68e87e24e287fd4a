/*
 * Maps nodes of the task sequence tree to CSS style names for the TreeHtmlViewer it extends. Root,
 * distributor, sequence and task nodes each get a style that can be set in the constructor and
 * defaults to "root", "scenario", "sequence" and "task".
 */
package com.brinoro.task.model.html;

import com.ideit.util.TreeHtmlViewer;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.TaskSequenceNode;
import com.brinoro.task.model.TaskSequenceRootNode;

import javax.swing.tree.TreeNode;

/**
 * Component for printing task sequence tree in html format.
 *
 */
public class ScenarioTreeHtmlViewer extends TreeHtmlViewer
{
  private String rootStyle = "root";
  private String scenarioStyle = "scenario";
  private String sequenceStyle = "sequence";
  private String taskStyle = "task";

  public ScenarioTreeHtmlViewer()
  {
  }

  public ScenarioTreeHtmlViewer(String rootStyle,
                                String scenarioStyle,
                                String sequenceStyle,
                                String taskStyle)
  {
    this.rootStyle = rootStyle;
    this.scenarioStyle = scenarioStyle;
    this.sequenceStyle = sequenceStyle;
    this.taskStyle = taskStyle;
  }

  /**
   * The checks run in this order and the first match wins, so a node that is an instance of
   * several of these types gets the earliest style. A node of none of them, including null, yields
   * null.
   */
  public String getStyle(TreeNode tn)
  {
    if (tn instanceof TaskSequenceRootNode)
      return rootStyle;
    if (tn instanceof TaskSequenceDistributorNode)
      return scenarioStyle;
    if (tn instanceof TaskSequenceNode)
      return sequenceStyle;
    if (tn instanceof TaskNode)
      return taskStyle;
    return  null;
  }
}
