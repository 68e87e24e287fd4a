/*
 * Writes a TaskSummary tree as HTML table rows, one row per node, with an indented name cell and a
 * right-aligned average-time cell. The public print starts a depth-first walk that keeps the
 * current node's ancestors on a stack. The size of that stack sets both the indentation and the
 * depth cutoff. Only <tr> rows are written, so the caller supplies the enclosing table markup.
 */
package com.brinoro.task.model.html;

import com.brinoro.task.result.TaskSummary;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Stack;

public class TaskSummaryHtmlViewer
{
  public static int DEFAULT_INDENT = 2;
  public static int DEFAULT_DEPTH = Integer.MAX_VALUE;

  public static final String DEFAULT_STYLE = "taskSummary";

  private int indent;
  private int depth;
  private String baseStyle = DEFAULT_STYLE;

  public TaskSummaryHtmlViewer()
  {
    this(DEFAULT_DEPTH,
         DEFAULT_INDENT,
         DEFAULT_STYLE);
  }

  public TaskSummaryHtmlViewer(int maxDepth, int indent, String styleBase)
  {
    this.indent = indent;
    this.depth = maxDepth;
    // A null style base keeps the default "taskSummary", which gives classes such as
    // taskSummary_task and taskSummaryData_seq.
    if(styleBase !=null) baseStyle = styleBase;
  }

  public void print(TaskSummary root,
                    PrintWriter writer)
  {
    Stack ancestors = new Stack();
    print(ancestors, root, writer);
  }

  private void doPrint(TaskSummary ts,
                       Stack stack,
                       PrintWriter writer)
  {
    writer.println("<tr>");
    writer.println("  <td>");

    // The stack holds only ancestors, so with indent 4 the root gets no padding, a child gets 4
    // &nbsp; and a grandchild gets 8.
    int indentation = stack.size() * indent;
    for(int i=0; i< indentation; i++)
      writer.print("&nbsp;");

    // type 0 is a task, anything else a sequence
    String style = baseStyle + "_seq";
    if(ts.getType() == TaskSummary.TASK)
    {
      style = baseStyle + "_task";
    }

    writer.print("     <span class=\"" + style +"\">");
    writer.print(ts.getName());
    writer.println("  </span>");
    writer.println("  </td>");

    printData(ts, writer);
    writer.println("</tr>");
  }

  private void printData(TaskSummary ts, PrintWriter writer)
  {
    String style = baseStyle + "Data_seq";
    if(ts.getType() == TaskSummary.TASK)
    {
      style = baseStyle + "Data_task";
    }
    writer.print("  <td class=\"" + style +"\" align=\"right\">");
    writer.print(ts.getAverageTime());
    writer.println("</td>");
  }

  private void print(Stack stack, TaskSummary ts, PrintWriter writer)
  {
    // A node is printed only when its ancestor count is at most depth, but its children are still
    // walked. With depth 3, the root and the three levels below it appear.
    if(depth>= stack.size())
    {
      doPrint(ts, stack, writer);
    }

    // only sequences (type 1) have children
    if(ts.getType()!=TaskSummary.TASK_SEQUENCE)
      return;


    Iterator it = ts.getSummaries().iterator();
    // The node is pushed after it is printed and popped once all its children are done, so each
    // child sees it as the nearest ancestor.
    stack.push(ts);
    TaskSummary child;

    while( it.hasNext())
    {	child = (TaskSummary)it.next();
      print(stack, child, writer);
    }

    stack.pop();
  }

  /**
   * Builds adam with children seth (which holds enoch) and cain, then prints the rows in
   * pre-order: adam, seth, enoch, cain.
   */
  public static void main(String[] args)
  {
    TaskSummary adam;
    TaskSummary cain;
    TaskSummary seth;
    TaskSummary enoch;

    adam = new TaskSummary("adam", TaskSummary.TASK_SEQUENCE);
    cain = new TaskSummary("cain", TaskSummary.TASK);

    seth = new TaskSummary("seth", TaskSummary.TASK_SEQUENCE);
    enoch = new TaskSummary("enoch", TaskSummary.TASK);
    seth.addTaskSummary(enoch);
    adam.addTaskSummary(seth);
    adam.addTaskSummary(cain);

    PrintWriter pw = new PrintWriter(System.out);
    TaskSummaryHtmlViewer test = new TaskSummaryHtmlViewer(3, 4, null);
    test.print(adam, pw);
    pw.flush();
  }
}
