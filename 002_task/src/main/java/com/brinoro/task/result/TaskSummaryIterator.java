/*
 * Walks a summary tree depth-first, root first, then each child through its own iteratorRecursive
 * with one level less. Each next returns the value already found, then looks ahead for the
 * following one, so hasNext only tests that look-ahead.
 */
package com.brinoro.task.result;

import java.util.Iterator;

/**
 * Depth-first iterator over a task summary and its sub-summaries.
 */
class TaskSummaryIterator implements Iterator {

    private Iterator rootIter;
    private Iterator childIter;

    private Object next;
    private int depthLimit;
    
    TaskSummaryIterator(TaskSummary root, Iterator rootIter, int depthLimit) {
        this.next = root;
        this.rootIter = rootIter;
        this.depthLimit = depthLimit;
    }

    public boolean hasNext() {
        return next != null;
    }

    public Object next() {
        Object nextReturn = next;
        next = null;

        while (next == null) {
            
            if (childIter != null) {
                
                if (childIter.hasNext()) {
                    
                    next = childIter.next();
                    
                    // With SEQ_ONLY, TASK entries are dropped and the loop keeps looking.
                    if (depthLimit == TaskSummary.SEQ_ONLY) {
                        TaskSummary ts = (TaskSummary) next;
                        if (ts.getType() == TaskSummary.TASK) {
                            next = null;
                         }
                    }
   
                } else {
                    childIter = null;
                }
                
            } else {
                
                // && binds before ||, so the walk ends when the limit is 0 or below (SEQ_ONLY
                // excepted) or no children remain. Example: limit 1 yields the root, then each
                // child, whose iterators get limit 0.
                if ((depthLimit != TaskSummary.SEQ_ONLY)
                      && (depthLimit <= 0 ) || !rootIter.hasNext()) {
                    next = null;
                    break;
                } 
                
                TaskSummary ts = (TaskSummary) rootIter.next();
                
                // Under SEQ_ONLY only sequence children get an iterator; a TASK child leaves
                // childIter null and is skipped.
                if (depthLimit == TaskSummary.SEQ_ONLY) {
                    if (ts.getType() == TaskSummary.TASK_SEQUENCE)
                    childIter = ts.iteratorRecursive(depthLimit);                
                } else {
                    childIter = ts.iteratorRecursive(depthLimit - 1);
                }
            }
        }
        return nextReturn;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

}
