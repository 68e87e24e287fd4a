/*
 * Tests that two HTML viewers turn small model trees into the expected markup. Each test builds a
 * tree by hand, prints it into a StringWriter and looks for exact fragments of the output.
 */
package com.brinoro.task.model.html;

import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.TaskSequenceNode;
import com.brinoro.task.model.TaskSequenceRootNode;
import com.brinoro.task.result.TaskSummary;

import java.io.PrintWriter;
import java.io.StringWriter;

import junit.framework.TestCase;

public class HtmlViewersTest extends TestCase {

    /** Each summary node becomes a table row with its name, indented by depth, and its average time. */
    public void testSummaryView() {
        TaskSummary root = new TaskSummary("scen", TaskSummary.TASK_SEQUENCE);
        TaskSummary task = new TaskSummary("login", TaskSummary.TASK);
        task.updateCounts(1, 0);
        task.updateCounts(1, 0);
        // The task has two times, 30 and 50, so its row shows the average 40; the root has no
        // times of its own and shows 0.
        task.updateExecutionTimes(30);
        task.updateExecutionTimes(50);
        root.addTaskSummary(task);
        StringWriter out = new StringWriter();
        // The "ts" argument shows up as the prefix of every CSS class in the output, as in ts_seq
        // and tsData_seq.
        new TaskSummaryHtmlViewer(TaskSummaryHtmlViewer.DEFAULT_DEPTH, 2, "ts").print(root, new PrintWriter(out, true));
        // Runs of whitespace collapse to one space, so the checks do not depend on the viewer's
        // line breaks or indentation.
        String html = out.toString().replaceAll("\\s+", " ");
        assertTrue(html, html.contains("<span class=\"ts_seq\">scen </span> </td> <td class=\"tsData_seq\" align=\"right\">0</td>"));
        // The task sits one level below the root, so its name comes after two &nbsp; entities.
        assertTrue(html, html.contains("&nbsp;&nbsp; <span class=\"ts_task\">login </span> </td> <td class=\"tsData_task\" align=\"right\">40</td>"));
    }

    /** The scenario tree prints as nested lists, each node with the style of its kind. */
    public void testScenarioTreeView() {
        TaskSequenceRootNode root = new TaskSequenceRootNode("Root");
        TaskSequenceDistributorNode scenario = new TaskSequenceDistributorNode("scen");
        TaskSequenceNode sequence = new TaskSequenceNode("seq");
        sequence.add(new TaskNode("login"));
        scenario.add(sequence);
        root.add(scenario);
        StringWriter out = new StringWriter();
        new ScenarioTreeHtmlViewer().print(root, new PrintWriter(out, true));
        // Only newlines are stripped here, so the viewer must write no other whitespace between
        // tags.
        assertEquals("<li class=\"root\">Root<ul><li class=\"scenario\">scen<ul><li class=\"sequence\">seq<ul>"
                + "<li class=\"task\">login</li></ul></li></ul></li></ul></li>", out.toString().replaceAll("\n", ""));
    }
}
