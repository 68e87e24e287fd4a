package com.brinoro.task.runtime.exec;

import com.brinoro.task.result.SequenceResult;
import com.brinoro.task.result.TaskPath;
import com.brinoro.task.result.TaskPathElement;
import com.brinoro.task.result.TaskSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * The executor's stack of running sequences, the scenario at the bottom.
 */
final class ExecStack {

    /**
     * A running sequence: its mode, summary and result, and where it is among its children.
     */
    static final class Frame {
        final SequenceExecNode node;
        ScenarioExecutor.Mode mode;
        final TaskSummary seqSummary;
        final SequenceResult seqResult;
        /** Index of the current child. */
        int childIx = -1;
        /** Iteration of the current child, from 0. */
        int childIter;
        /** Position among all child instances yielded so far, from 0. */
        int counter = -1;

        Frame(SequenceExecNode node, ScenarioExecutor.Mode mode, TaskSummary seqSummary, SequenceResult seqResult) {
            this.node = node;
            this.mode = mode;
            this.seqSummary = seqSummary;
            this.seqResult = seqResult;
        }

        /** The next child instance to run, or null when the sequence is finished. */
        ExecNode next() {
            ExecNode[] children = node.getChildren();
            // Repeats the current child while instances remain. childIx -1 means nothing has been
            // yielded yet.
            if (childIx >= 0 && childIx < children.length && childIter + 1 < children[childIx].getNoOfInstances()) {
                childIter++;
            } else {
                // Children with no instances are skipped, so they never show up in the path or the
                // counter.
                do {
                    childIx++;
                } while (childIx < children.length && children[childIx].getNoOfInstances() <= 0);
                childIter = 0;
            }
            // Past the end every further call returns null, and counter stops growing.
            if (childIx >= children.length) {
                return null;
            }
            // With children A of 2 instances and B of 1, A gets counter 0 and 1 and B gets 2.
            counter++;
            return children[childIx];
        }

        ExecNode current() {
            ExecNode[] children = node.getChildren();
            // Null before the first next and after the end.
            return childIx >= 0 && childIx < children.length ? children[childIx] : null;
        }
    }

    private final List<Frame> frames = new ArrayList<Frame>();

    void push(SequenceExecNode node, ScenarioExecutor.Mode mode, TaskSummary summary, SequenceResult result) {
        frames.add(new Frame(node, mode, summary, result));
    }

    Frame pop() {
        // Callers check isEmpty first; on an empty list ArrayList throws
        // IndexOutOfBoundsException.
        return frames.remove(frames.size() - 1);
    }

    Frame topFrame() {
        return frames.get(frames.size() - 1);
    }

    /** The frame below the top, or null. */
    Frame secondFrame() {
        return frames.size() > 1 ? frames.get(frames.size() - 2) : null;
    }

    Frame bottomFrame() {
        return frames.get(0);
    }

    boolean isEmpty() {
        return frames.isEmpty();
    }

    void clear() {
        frames.clear();
    }

    /**
     * The scenario, then the current child of each frame with its position in that frame.
     */
    TaskPath currentTaskPath() {
        if (frames.isEmpty()) {
            return TaskPath.EMPTY;
        }
        List<TaskPathElement> path = new ArrayList<TaskPathElement>();
        // The scenario itself always sits at position 0.
        path.add(new TaskPathElement(frames.get(0).node.getName(), 0));
        for (Frame frame : frames) {
            ExecNode current = frame.current();
            // The path stops at the first frame without a current child.
            if (current == null) {
                break;
            }
            path.add(new TaskPathElement(current.getName(), frame.counter));
        }
        return new TaskPath(path.toArray(new TaskPathElement[path.size()]));
    }
}
