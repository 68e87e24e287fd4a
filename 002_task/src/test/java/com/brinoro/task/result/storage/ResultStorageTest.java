/*
 * Runs a scenario three times through a ScenarioExecutor, stores each result in a CachingStorage
 * over a file-backed ResultStorageFileImpl, and compares clones taken at store time with what
 * comes back from listAll and listResults. The results are read at several depths, from a reopened
 * file and through a fresh cache. The other tests store hand-built results whose summary is
 * shorter than the scheme, and round-trip a summary scheme with its depth limit and spec through
 * XML using JDOM. createStorage is called with the scheme before any store. assertSameResults
 * consumes and closes each iterator, and nodes reduces a summary to its nodes with metrics so that
 * trees read back at a depth can be compared as strings.
 */
package com.brinoro.task.result.storage;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.log.LogHandler;
import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.result.SequenceResult;
import com.brinoro.task.result.TaskSummary;
import com.brinoro.task.result.TaskSummaryUtil;
import com.brinoro.task.runtime.BasicResultHandler;
import com.brinoro.task.runtime.BasicTaskRuntime;
import com.brinoro.task.runtime.exec.ExecNode;
import com.brinoro.task.runtime.exec.ScenarioExecNode;
import com.brinoro.task.runtime.exec.ScenarioExecutor;
import com.brinoro.task.runtime.exec.SequenceExecNode;
import com.brinoro.task.runtime.exec.TaskExecNode;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

import junit.framework.TestCase;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class ResultStorageTest extends TestCase {

    /**
     * Builds a single task node whose Task throws TaskExecuteException when fail is set; report
     * goes to setReportResult, so the "quiet" task below adds no result of its own.
     */
    private static TaskExecNode task(String name, final boolean fail, boolean report) {
        TaskExecNode node = new TaskExecNode(name, 1, new Task() {
            public void execute(TaskRuntime runtime, TaskResultHandler results) throws TaskExecuteException {
                // fail is final so the anonymous Task can capture it.
                if (fail) throw new TaskExecuteException("failed on purpose");
            }
        });
        node.setReportResult(report);
        return node;
    }

    /**
     * Results of scenario runs with a task that does not report are stored, then read back from the file,
     * a reopened file and the cache, also at shallower depths, and later changes to them do not reach the cache.
     */
    public void testStoreAndReadBack() throws Exception {
        // The scenario mixes a passing task, a non-reporting task, a nested sequence and a failing
        // task, so the stored summaries carry nested and failed nodes.
        SequenceExecNode inner = new SequenceExecNode("inner", 2, new ExecNode[] { task("t2", false, true) });
        ScenarioExecNode scenario = new ScenarioExecNode("scen", new ExecNode[] { task("t1", false, true),
                task("quiet", false, false), inner, task("bad", true, true) });
        ScenarioExecutor executor = new ScenarioExecutor(new BasicTaskRuntime("rt1",
                new HashMap<String, Object>(), LogHandler.createLogger("rt1"), Executors.newCachedThreadPool()),
                new BasicResultHandler(), true);
        File file = newFile();
        CachingStorage storage = new CachingStorage(new ResultStorageFileImpl(file), 5);
        // The scheme is written from the scenario's own summary before the first store; FULL_DEPTH
        // keeps every level of it.
        storage.createStorage(TaskSummaryUtil.createSummary(scenario), null, ResultStorage.FULL_DEPTH);
        List<SequenceResult> stored = new ArrayList<SequenceResult>();
        for (int i = 0; i < 3; i++) {
            SequenceResult result = executor.execute(scenario, true);
            TaskSummary own = result.getTaskSummary();
            storage.store(result);
            // The clone is taken before the runtime ID is changed below, so the expected list
            // holds exactly what was stored.
            stored.add((SequenceResult) result.clone());
            // the cache keeps its own copy and leaves the caller's result as it was
            assertSame(own, result.getTaskSummary());
            // If store kept a reference instead of its own data, this change would show up on
            // read-back and fail the ID comparison.
            result.setRuntimeID("changed after store");
        }

        // The first run's start time is the lower bound and Long.MAX_VALUE the upper, so
        // listResults must return all three runs in order.
        long begin = stored.get(0).getStartTime();
        // At SEQ_ONLY and depth 1, only the nodes that nodes() yields down to that depth are
        // compared.
        for (int depth : new int[] { ResultStorage.FULL_DEPTH, ResultStorage.SEQ_ONLY, 1 }) {
            assertSameResults(stored, storage.listAll(depth), depth);
            assertSameResults(stored, storage.listResults(depth, begin, Long.MAX_VALUE), depth);
        }
        // A second file instance only sees what reached the file, not what sits in the cache.
        ResultStorageFileImpl reopened = new ResultStorageFileImpl(file);
        assertSameResults(stored, reopened.listAll(ResultStorage.FULL_DEPTH), ResultStorage.FULL_DEPTH);
        // A fresh cache over the reopened file, bounded below by the second run's start time, must
        // yield runs 1 and 2 only, the sublist [1, 3).
        assertSameResults(stored.subList(1, 3), new CachingStorage(reopened, 2).listResults(
                ResultStorage.FULL_DEPTH, stored.get(1).getStartTime(), Long.MAX_VALUE), ResultStorage.FULL_DEPTH);
        reopened.destroyStorage();
        assertFalse(file.exists());
    }

    /** A result with fewer summary nodes than the scheme does not hide the result stored after it. */
    public void testShortResultKeepsNext() throws Exception {
        // The scheme has one task node, t1, under the sequence.
        TaskSummary scheme = new TaskSummary("scen", TaskSummary.TASK_SEQUENCE);
        scheme.addTaskSummary(new TaskSummary("t1", TaskSummary.TASK));
        ResultStorageFileImpl storage = new ResultStorageFileImpl(newFile());
        storage.createStorage(scheme, null, ResultStorage.FULL_DEPTH);
        TaskSummary fullSummary = (TaskSummary) scheme.clone();
        fullSummary.getTaskSummary("t1").updateCounts(BasicTaskResult.STATUS_OK, 2);
        // The IDs repeat, so each entry read back must come from its own position and not be
        // merged with an entry of the same ID.
        String[] ids = { "a", "b", "a", "b" };
        for (int i = 0; i < ids.length; i++) {
            SequenceResult result = SequenceResult.createEmptyResult();
            result.setRuntimeID(ids[i]);
            // Entry 2 gets a bare summary with no t1 node, while the others share fullSummary,
            // whose t1 holds a count of 2.
            result.setTaskSummary(i == 2 ? new TaskSummary("scen", TaskSummary.TASK_SEQUENCE) : fullSummary);
            storage.store(result);
        }
        StorageIterator it = storage.listAll(ResultStorage.FULL_DEPTH);
        for (int i = 0; i < ids.length; i++) {
            SequenceResult got = it.next();
            assertEquals(ids[i], got.getRuntimeID());
            // Expected values trace as 2 from updateCounts on fullSummary, and 0 for index 2,
            // whose stored summary had no t1.
            assertEquals(i == 2 ? 0 : 2, got.getTaskSummary().getTaskSummary("t1").getTransactionCount());
        }
        // Exactly four entries: the short one must neither swallow entry 3 nor add an extra one.
        assertFalse(it.hasNext());
        storage.destroyStorage();
    }

    /** A summary scheme with its depth limit and summary spec is written as XML and read back. */
    public void testSummarySchemeWrittenAndRead() throws Exception {
        TaskSummary scheme = new TaskSummary("scen", TaskSummary.TASK_SEQUENCE);
        TaskSummary seq = new TaskSummary("seq", TaskSummary.TASK_SEQUENCE);
        seq.addTaskSummary(new TaskSummary("t2", TaskSummary.TASK));
        scheme.addTaskSummary(new TaskSummary("t1", TaskSummary.TASK));
        scheme.addTaskSummary(seq);
        // A mixed pattern of the ten flags, so a reader that swaps or drops one gives a different
        // toString.
        TaskSummarySpec spec = new TaskSummarySpec(true, false, true, true, false, true, true, false, false, true);
        Document doc = SummarySchemeDOMAdapter.getDocument(scheme, 3);
        // The spec element is appended under the scheme's root, so one document carries both and
        // each adapter reads its own part.
        doc.getRootElement().addContent(TaskSummarySpecDOMAdapter.getElement(spec));
        String xml = new XMLOutputter().outputString(doc);

        // Parsing the serialized string means the read side sees only what was written as XML.
        Document read = new SAXBuilder().build(new StringReader(xml));
        assertEquals(scheme.toString(), SummarySchemeDOMAdapter.getSummaryScheme(read).toString());
        assertEquals(3, SummarySchemeDOMAdapter.getDepthLimit(read));
        assertEquals(spec.toString(), TaskSummarySpecDOMAdapter.getSummarySpec(read).toString());
    }

    /**
     * createTempFile reserves a unique name; deleting the file leaves that name free, so the
     * storage creates the file itself, and deleteOnExit removes it if a test stops before
     * destroyStorage.
     */
    private static File newFile() throws IOException {
        File file = File.createTempFile("results", ".txt");
        file.delete();
        file.deleteOnExit();
        return file;
    }

    private static void assertSameResults(List<SequenceResult> expected, StorageIterator it, int depth)
            throws StorageException {
        // Results must come back in store order with equal times, status, runtime ID and summary
        // nodes; afterwards the iterator must be empty and is closed.
        for (SequenceResult want : expected) {
            assertTrue(it.hasNext());
            SequenceResult got = it.next();
            assertEquals(want.getStartTime(), got.getStartTime());
            assertEquals(want.getStopTime(), got.getStopTime());
            assertEquals(want.getExecutionStatus(), got.getExecutionStatus());
            assertEquals(want.getRuntimeID(), got.getRuntimeID());
            assertEquals(nodes(want.getTaskSummary(), depth), nodes(got.getTaskSummary(), depth));
        }
        assertFalse(it.hasNext());
        it.close();
    }

    /** The nodes down to the given depth that have metrics, in order. */
    private static String nodes(TaskSummary summary, int depth) {
        StringBuilder buf = new StringBuilder();
        for (Iterator i = summary.iteratorRecursive(depth); i.hasNext(); ) {
            TaskSummary node = (TaskSummary) i.next();
            // Nodes without metrics are skipped, so only nodes carrying figures take part in the
            // comparison.
            if (node.hasMetrics()) {
                buf.append(node.copyNode());
            }
        }
        return buf.toString();
    }
}
