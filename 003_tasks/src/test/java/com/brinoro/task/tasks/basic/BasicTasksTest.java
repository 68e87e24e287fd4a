/*
 * JUnit tests that run chains of the basic tasks as one scenario through ScenarioRun and then
 * check each task's status, output or variables by position. One run mixes tasks that succeed with
 * tasks that fail in different ways and ends with stopOnError set. The other checks setting
 * variables, verify conditions and what happens when a variable gives a value a task cannot use.
 */
package com.brinoro.task.tasks.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.tasks.ScenarioRun;

import org.junit.Test;

/** Sleep, script, check value, OS command, Java main, error on purpose and runtime settings. */
public class BasicTasksTest {

    /**
     * Package prefix that turns a simple task name into the class name ScenarioRun loads.
     */
    private static final String P = "com.brinoro.task.tasks.basic.";
    /**
     * Set by main below when JavaMainTask runs this class; the field is static so the test can see
     * that call.
     */
    static String mainArg;

    public static void main(String[] args) {
        mainArg = "main ran";
    }

    @Test
    public void basicTasks() throws Exception {
        // Task order: 0 sleep, 1 script sets who to "world" and the data to "hello world", 2 to 5
        // check that value, echo, match the echo and run main, 6 to 9 fail, 10 sets stopOnError,
        // 11 fails, 12 must not run.
        ScenarioRun run = new ScenarioRun()
                .task(P + "SleepTask", "sleepTime", "50")
                .task(P + "ScriptTask", "execScript", "runtime.setVariable(\"who\", \"world\");"
                        + " resultHandler.setStringData(new StringBuffer(\"hello \" + runtime.getVariable(\"who\")));")
                .task(P + "CheckValueTask", "value", "${who}", "expected", "world", "expectedString", "hello w")
                .task(P + "CommandTask", "commandLine", "echo from ${who}", "OkExitCodes", "0")
                .task(P + "CheckValueTask", "expectedString", "^from world$", "UseRegExp", "true")
                .task(P + "JavaMainTask", "ClazzName", BasicTasksTest.class.getName())
                .task(P + "CheckValueTask", "value", "${who}", "expected", "moon")
                .task(P + "CommandTask", "commandLine", "false", "OkExitCodes", "0")
                .task(P + "JavaMainTask", "ClazzName", "no.such.Main")
                .task(P + "ErrorTask", "errorMessage", "failed on purpose")
                .task(P + "RuntimeSettingsTask", "stopOnError", "1")
                .task(P + "ErrorTask")
                .task(P + "NullTask")
                .run();
        // The run log is the assertion message, so a failing status shows what the tasks logged.
        for (int i = 0; i < 6; i++) {
            assertEquals(ScenarioRun.log(), 1, run.status(i));
        }
        // The command task's string data is the echo output, newline included.
        assertEquals("from world\n", run.result(3).getStringData().toString());
        assertEquals("main ran", mainArg);
        // Four kinds of failure: "world" is not "moon", the exit code of false is not in
        // OkExitCodes, the class is missing, and ErrorTask fails by design.
        for (int i = 6; i < 10; i++) {
            assertEquals(3, run.status(i));
        }
        assertEquals("failed on purpose", run.result(9).getExecutionError().getErrorMessage());
        // The settings task succeeds; ErrorTask at 11 then fails and, with stopOnError at 1, the
        // scenario stops before NullTask, which shows status 4.
        assertEquals(1, run.status(10));
        assertEquals(3, run.status(11));
        assertEquals("stop on error: the null task does not run", 4, run.status(12));
    }

    /**
     * Alternate arguments are key and value; an odd count runs past the array and throws.
     */
    private static KeyValueVector kvv(String... keysAndValues) {
        KeyValueVector kvv = new KeyValueVector();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            kvv.addKeyValue(keysAndValues[i], keysAndValues[i + 1]);
        }
        return kvv;
    }

    @Test
    public void setAndVerify() throws Exception {
        // Each condition is operand, operator and operand joined by "_%_", under the key AND; the
        // first verify checks the data against "two" and 3 against 2.5.
        ScenarioRun run = new ScenarioRun()
                .task(P + "SetVariableTask", "Variables", kvv("a", "1", "b", "two"))
                .task(P + "CommandTask", "commandLine", "echo ${b}")
                .task(P + "VerifyTask", "conditions",
                        kvv("AND", VerifyTask.DATA_MARKER + "_%_@=_%_two", "AND", "3_%_>_%_2.5"))
                .task(P + "VerifyTask", "conditions", kvv("AND", VerifyTask.DATA_MARKER + "_%_~=_%_x.*"))
                .task(P + "SetVariableTask", "Variables", kvv("c", "${a}-${b}"))
                .task(P + "SleepTask", "sleepTime", "${b}")
                .task(P + "NullTask")
                .run();
        assertEquals("1", run.variable("a"));
        // Values inside key-value lists take variables too.
        assertEquals("1-two", run.variable("c"));
        assertEquals(ScenarioRun.log(), 1, run.status(2));
        assertEquals(3, run.status(3));
        // A variable that cannot be applied fails its task; the run goes on.
        assertEquals(3, run.status(5));
        assertTrue(run.result(5).getExecutionError().getErrorMessage() != null);
        // NullTask still runs after the failed sleep because this scenario never sets stopOnError.
        assertEquals(1, run.status(6));
    }
}
