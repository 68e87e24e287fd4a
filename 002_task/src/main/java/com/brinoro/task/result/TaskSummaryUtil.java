/*
 * Builds empty summary trees that mirror execution-node trees, merges lists of summaries, and
 * totals them into one flat summary named "sum". Merging matches entries by TaskSummary.equals,
 * that is same type and name, and adds clones rather than the source objects. The totalSummary
 * variants differ in what they select: every TASK leaf, every node with a given name, or the nodes
 * along a TreePath.
 */
package com.brinoro.task.result;

import com.brinoro.task.runtime.exec.ExecNode;
import com.brinoro.task.runtime.exec.SequenceExecNode;
import com.brinoro.task.runtime.exec.TaskExecNode;

import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Utility class for TaskSummary Objects.
 */
public class TaskSummaryUtil {
    
    /**
     * Creates a summary structure for a SequenceExecNode.
     * @param sequenceExecNode the execution node.
     * @return the summary structure.
     */ 
    public static TaskSummary createSummary(final SequenceExecNode sequenceExecNode) {
               
        // The root is a TASK_SEQUENCE, so clone, clear and toString on it also reach its children.
        TaskSummary summaryRoot = new TaskSummary(sequenceExecNode.getName(), TaskSummary.TASK_SEQUENCE);

        for (ExecNode execNode : sequenceExecNode.getChildren()) {
            addSubSummary(summaryRoot, execNode);
        }
        
        return summaryRoot;
    }
    
    /**
     * Creates a summary structure for an ExecNode.
     * @param parent the summary to add this summary too.
     * @param execNode the ExecNode used to determine the structure.
     */
    private static void addSubSummary(TaskSummary parent, ExecNode execNode) {
        
        // Looking the name up first makes repeated or duplicate-named children reuse one summary;
        // getTaskSummary gives null while the parent has no children yet.
        TaskSummary summary = parent.getTaskSummary(execNode.getName());
        
        if (execNode instanceof TaskExecNode) {
            
            if (summary == null) {    
                summary = new TaskSummary(execNode.getName(), TaskSummary.TASK);
                parent.addTaskSummary(summary);
            }
            
        } else {
            // Any node that is not a TaskExecNode must be a SequenceExecNode, or this cast throws
            // ClassCastException.
            SequenceExecNode sequenceExecNode = (SequenceExecNode) execNode; 
            
            if (summary == null) {   
                summary = new TaskSummary(sequenceExecNode.getName(), TaskSummary.TASK_SEQUENCE);
                parent.addTaskSummary(summary);
            }
            
            // Children are walked even when the summary already existed, so new children of a
            // reused sequence are added to it.
            for (ExecNode childExecNode : sequenceExecNode.getChildren()) {
                addSubSummary(summary, childExecNode);
            }
        }   
    }

    /**
     * Merges two lists of TaskSummary objects. Duplicate summaries
     * are merged by aggregating the counts and times and recursively
     * merging the summaries.
     * @param fromSummaries the from list.
     * @param intoSummaries the into list.
     */
    public static void mergeLists(List fromSummaries, List intoSummaries) {
        
        if (fromSummaries.isEmpty()) {
            return;
        }
        
        // An empty target just receives clones, so later merges into it do not change the source
        // summaries.
        if (intoSummaries.isEmpty()) {
            // The monitor held here only excludes other code that locks the same source list.
            synchronized(fromSummaries) {
                for (Iterator i = fromSummaries.iterator(); i.hasNext();) {
                    intoSummaries.add(((TaskSummary) i.next()).clone());
                }
            }
        } else {
            synchronized(fromSummaries) {
                for (Iterator i = fromSummaries.iterator(); i.hasNext();) {
                    TaskSummary fromTs = (TaskSummary) i.next();
                    // indexOf uses TaskSummary.equals: a TASK "login" matches a TASK "login" but
                    // not a TASK_SEQUENCE "login".
                    int ix = intoSummaries.indexOf(fromTs);
                    if (ix >= 0) {
                        TaskSummary intoTs = (TaskSummary) intoSummaries.get(ix);
                        // mergeRecursive adds the counters and, for sequences, calls back into
                        // mergeLists for the children.
                        intoTs.mergeRecursive(fromTs);
                    } else {
                        intoSummaries.add(fromTs.clone());
                    }
                }
            }       
        }
    }
    
    public static TaskSummary totalSummary(final List summaries) {
        TaskSummary sum = new TaskSummary("sum", TaskSummary.TASK);
        totalSummary(sum, summaries);
        return sum;
    }
           
    /**
     * Totals up the summaries. Uses recursion to scan the entire
     * length of the list.
     */ 
    private static void totalSummary(final TaskSummary sum, final List summaries) {
        
        for (Iterator it = summaries.iterator(); it.hasNext(); ) {
            TaskSummary ts = (TaskSummary) it.next();
            // Only TASK leaves are counted; a sequence's own counters are skipped and its children
            // searched. Example: sequence S with tasks a (3 ok) and b (2 ok) gives a sum with 5
            // ok.
            if (ts.getType() == TaskSummary.TASK_SEQUENCE) {
                 totalSummary(sum, ts.getSummaries());
            } else {
                sum.merge(ts);
            }     
        }
    }

    public static TaskSummary totalSummary(final List summaries, final String name) {
        
        TaskSummary sum = new TaskSummary("sum", TaskSummary.TASK);
        totalSummary(sum, summaries, name);
        return sum;
    }

 private static void totalSummary(final TaskSummary sum, final List summaries, final String name) {
        
        for (Iterator it = summaries.iterator(); it.hasNext(); ) {
            TaskSummary ts = (TaskSummary) it.next();
            // A matching node is merged whole, sequence or not, and its children are not searched,
            // so a same-named descendant is not counted twice.
            if (name.equals(ts.getName())) {
                 sum.merge(ts);
            } else  if (ts.getType() == TaskSummary.TASK_SEQUENCE) {
                totalSummary(sum, ts.getSummaries(), name);
            }   
        }
    }
    
   public static TaskSummary totalSummary(final List summaries,final TreePath path) {
       
            TaskSummary sum = new TaskSummary("sum", TaskSummary.TASK);
            // The search starts at path component 1; component 0 is never compared with a summary
            // name.
            totalSummary(sum, summaries, path, 1);
            return sum;
        }
      
     /**
      * Totals up the summaries matching the given tree path. Uses recursion
      * to follow the path components down the summary structure.
      */ 
     private static void totalSummary(final TaskSummary sum, final List summaries, 
                                      final TreePath path, final int compIndex) {
    
        // A null path or one with a single component leaves the sum empty.
        if (path == null || compIndex >= path.getPathCount()) {
            return;
        }
        
        String pathName = path.getPathComponent(compIndex).toString();
    
        for (Iterator it = summaries.iterator(); it.hasNext(); ) {
            TaskSummary ts = (TaskSummary) it.next();
                
            // Only the last component may name a TASK; earlier ones must name a sequence to
            // descend. Example: path [r, S, a] finds sequence S at index 1, then merges every
            // entry named a inside it.
            if (compIndex == path.getPathCount() - 1) { 
                if (pathName.equals(ts.getName()))
                    sum.merge(ts);
            } else {
                if (pathName.equals(ts.getName()) && ts.getType() == TaskSummary.TASK_SEQUENCE) {
                    totalSummary(sum, ts.getSummaries(), path, compIndex + 1);
                }
            }
        }
    }
     
    public static void trace(List summaries) {
        StringBuffer buf = new StringBuffer();
        trace(buf, summaries);
        System.out.print(buf.toString());
    }
      
    public static void trace(StringBuffer buf, List summaries) {
        for (Iterator it = summaries.iterator(); it.hasNext(); ) {
            TaskSummary ts = (TaskSummary) it.next();
            buf.append(ts.toString());
            // Each summary's toString already ends in a newline, so this one leaves a blank line
            // between summaries.
            buf.append("\n");
        }      
     }
}
