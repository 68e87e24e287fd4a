/*
 * JUnit tests that build small scenario trees once, in a static initializer, and run each through
 * a fresh ScenarioExecutor backed by a BasicTaskRuntime and a BasicResultHandler. Each test checks
 * the execution status and the task summaries of the returned SequenceResult. The cases are plain
 * runs, a failing task with stop-on-error off and then on, and sequences gated by exec conditions
 * over runtime variables.
 */
package com.brinoro.task.runtime;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.log.Log;
import com.brinoro.task.log.LogHandler;
import com.brinoro.task.result.SequenceResult;
import com.brinoro.task.result.TaskSummary;
import com.brinoro.task.runtime.exec.ExecNode;
import com.brinoro.task.runtime.exec.ScenarioExecNode;
import com.brinoro.task.runtime.exec.ScenarioExecutor;
import com.brinoro.task.runtime.exec.SequenceExecNode;
import com.brinoro.task.runtime.exec.TaskExecNode;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import junit.framework.TestCase;

public class ExecutorTest extends TestCase {
	/**
	 * Built with no child nodes; the test expects even this empty run to return status 1.
	 */
	private static ScenarioExecNode EMPTY_SCENARIO = new ScenarioExecNode(
			"empty", 0);
	private static ScenarioExecNode BASIC_SCENARIO;
	private static ScenarioExecNode ERROR_SCENARIO;
	private static ScenarioExecNode CONDITION_SCENARIO;

	static {
		ExecNode nodes[] = new ExecNode[] { createTask("task 1"),
				createTask("task 2"), createTask("task 3") };
		BASIC_SCENARIO = new ScenarioExecNode("basic", nodes);

		// The middle node always throws, so this scenario yields one failure between two tasks
		// that would otherwise succeed.
		nodes = new ExecNode[] { createTask("task 1"),
				createErrorTask("error task"), createTask("task 2") };
		ERROR_SCENARIO = new ScenarioExecNode("error", nodes);

		// Sets the variables that the later conditions read. With foo=3 and bar=4 the first
		// condition holds (3 < 4, and "deer" occurs in herk), while the second fails at once
		// because 3 > 4 is false.
		nodes = new ExecNode[] { new TaskExecNode("set var", 1, new Task() {
			public void execute(TaskRuntime runtime, TaskResultHandler results) {
				runtime.setVariable("foo", "3");
				runtime.setVariable("bar", "4");
				runtime.setVariable("herk", "pregnant reindeer");
			}
		}) };
		SequenceExecNode initSeq = new SequenceExecNode("init seq", 1, nodes);
		// The test expects this sequence to run, so its variables are set before the conditions of
		// the next two sequences are checked.
		initSeq.setExecCondition(ExecCondition.NONE);

		nodes = new ExecNode[] { createTask("true task") };
		SequenceExecNode trueCondSeq = new SequenceExecNode(
				"true conditional seq", 1, nodes);
		trueCondSeq.setExecCondition(ExecCondition
				.create("${foo} < ${bar} && ${herk}.indexOf(\"deer\") != -1"));

		nodes = new ExecNode[] { createTask("false task") };
		SequenceExecNode falseCondSeq = new SequenceExecNode(
				"false conditional seq", 1, nodes);
		falseCondSeq
				.setExecCondition(ExecCondition
						.create("${foo} > ${bar} && ${herk}.indexOf(\"deer\") == -1"));

		nodes = new ExecNode[] { initSeq, trueCondSeq, falseCondSeq };
		CONDITION_SCENARIO = new ScenarioExecNode("condition", nodes);
	}

	private static TaskExecNode createTask(String name) {
		final String msg = name;
		Task t = new Task() {
			public void execute(TaskRuntime runtime, TaskResultHandler results) {
				runtime.log(msg);
			}
		};
		TaskExecNode node = new TaskExecNode(name, 1, t);
		// The tests count one TaskSummary for each node created here, so BASIC_SCENARIO and
		// ERROR_SCENARIO are each expected to give three.
		node.setReportResult(true);
		return node;
	}

	private static TaskExecNode createErrorTask(String name) {
		Task t = new Task() {
			public void execute(TaskRuntime runtime, TaskResultHandler results)
					throws TaskExecuteException {
				// Thrown every time, which gives ERROR_SCENARIO a task that the tests expect to be
				// counted as failed.
				throw new TaskExecuteException("You will never catch me alive!");
			}
		};
		TaskExecNode node = new TaskExecNode(name, 1, t);
		node.setReportResult(true);
		return node;
	}

	public void testSimpleScenarios() {
		ScenarioExecutor executor = createExecutor();

		SequenceResult sequenceResult = executor.execute(EMPTY_SCENARIO, true);
		assertTrue("execution not OK",
				sequenceResult.getExecutionStatus() == 1);

		sequenceResult = executor.execute(BASIC_SCENARIO, true);
		assertTrue("execution not OK",
				sequenceResult.getExecutionStatus() == 1);

		assertTrue("expected 3 executed tasks", sequenceResult
				.getTaskSummary().getSummaries().size() == 3);
	}

	public void testStopOnError() {
		ScenarioExecutor executor = createExecutor();
		// BasicTaskRuntime starts with stopOnError false, and this assertion relies on that
		// default.
		assertFalse("runtime should default to continue on error", executor
				.getTaskRuntime().getStopOnError());

		// With stop-on-error off, the task after the failing one still runs and counts as OK,
		// while the overall status is 3 rather than 1.
		SequenceResult sequenceResult = executor.execute(ERROR_SCENARIO, true);
		assertTrue("execution should fail", sequenceResult
				.getExecutionStatus() == 3);

		List summaries = sequenceResult.getTaskSummary().getSummaries();
		assertTrue("expected 3 executed tasks", summaries.size() == 3);
		assertTrue("first task should have executed OK", ((TaskSummary) summaries
				.get(0)).getTasksOkCount() == 1);
		assertTrue("second task should have failed", ((TaskSummary) summaries
				.get(1)).getTasksFailedCount() == 1);
		assertTrue("third task should have executed OK", ((TaskSummary) summaries
				.get(2)).getTasksOkCount() == 1);

		executor.clear();
		// Set after clear() and before the second run of the same scenario; the test expects that
		// run to report the third task as ignored instead of run, still giving three summaries.
		executor.getTaskRuntime().setStopOnError(true);
		sequenceResult = executor.execute(ERROR_SCENARIO, true);
		assertTrue("execution should fail", sequenceResult
				.getExecutionStatus() == 3);

		summaries = sequenceResult.getTaskSummary().getSummaries();
		assertTrue("expected 3 executed tasks", summaries.size() == 3);
		assertTrue("first task should have executed OK", ((TaskSummary) summaries
				.get(0)).getTasksOkCount() == 1);
		assertTrue("second task should have failed", ((TaskSummary) summaries
				.get(1)).getTasksFailedCount() == 1);
		assertTrue("third task should have been ignored", ((TaskSummary) summaries
				.get(2)).getTasksIgnoredCount() == 1);
	}

	public void testExecCondition() {
		ScenarioExecutor executor = createExecutor();
		SequenceResult sequenceResult = executor.execute(CONDITION_SCENARIO,
				true);
		assertTrue("execution not OK",
				sequenceResult.getExecutionStatus() == 1);
		List summaries = sequenceResult.getTaskSummary().getSummaries();
		// Here the summaries come from the three sequences, and the conditions traced above give
		// OK, OK, ignored.
		assertTrue("expected results from 3 sub sequences", summaries.size() == 3);
		assertTrue("first seq should have executed OK", ((TaskSummary) summaries
				.get(0)).getTasksOkCount() == 1);
		assertTrue("second seq should have executed OK", ((TaskSummary) summaries
				.get(1)).getTasksOkCount() == 1);
		assertTrue("third seq should have been ignored", ((TaskSummary) summaries
				.get(2)).getTasksIgnoredCount() == 1);
	}

	/**
	 * Each test gets its own runtime with an empty attribute map and a new cached thread pool, so
	 * variables set by CONDITION_SCENARIO do not carry into other tests.
	 */
	private static ScenarioExecutor createExecutor() {
		Log logger = LogHandler.createLogger("ScenarioRunner");
		return new ScenarioExecutor(new BasicTaskRuntime("ScenarioRunner",
				new HashMap<String, Object>(), logger, Executors.newCachedThreadPool()),
				new BasicResultHandler(), true);

	}
}
