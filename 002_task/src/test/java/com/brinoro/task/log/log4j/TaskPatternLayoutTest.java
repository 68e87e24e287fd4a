/*
 * A console handler with the %R pattern must print the runtime ID and task path of a record, and
 * the memory handler must keep the same path and message.
 */
package com.brinoro.task.log.log4j;

import com.brinoro.task.log.Log;
import com.brinoro.task.log.LogHandler;
import com.brinoro.task.log.LogRecord;
import com.brinoro.task.result.TaskPath;
import com.brinoro.task.result.TaskPathElement;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.TestCase;

public class TaskPatternLayoutTest extends TestCase {

    /** %R prints the runtime ID and task path of a task log record; the memory log keeps them too. */
    public void testTaskPathShown() {
        Log log = LogHandler.createLogger("rt1");
        log.setTaskPath(new TaskPath(new TaskPathElement[] { new TaskPathElement("scen", 0),
                new TaskPathElement("login", 1) }));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.out is replaced only while the console handler is added. The handler keeps
        // writing to the captured stream afterwards, as the assert shows, and finally restores the
        // real one.
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            LogHandler.addConsoleHandler(log, "[%-20R] %p %m%n");
        } finally {
            System.setOut(stdout);
        }
        LogHandler.addMemoryHandler(log, 5);
        // Clearing makes the one record logged below the only one kept in memory.
        LogHandler.clearMemoryHandler();
        log.log("logged in");
        // "%-20R" pads "rt1, scen/login", which is 15 characters, with 5 spaces on the right to
        // fill 20.
        assertEquals("[rt1, scen/login     ] INFO logged in" + System.lineSeparator(), out.toString());
        LogRecord[] records = LogHandler.getMemoryLogRecords();
        assertEquals(1, records.length);
        // The memory record holds the task path joined with "/".
        assertEquals("scen/login", records[0].getTaskPath());
        assertEquals("logged in", records[0].getMessage());
    }
}
