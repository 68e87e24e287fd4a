/*
 * Runs the JDBC tasks against a named in-memory H2 database: connect, create a table, insert two
 * rows, select one row and split it into variables with a RegexTask. Then comes an update on a
 * missing table, which must fail without stopping the run, and two disconnects.
 */
package com.brinoro.task.tasks.j2ee.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinoro.task.tasks.ScenarioRun;

import org.junit.Test;

/** Connect, execute, select into variables and disconnect against an in-memory H2 database. */
public class JDBCTasksTest {

    private static final String P = "com.brinoro.task.tasks.j2ee.jdbc.";

    @Test
    public void connectExecuteSelectDisconnect() throws Exception {
        // The regex "(\d+),(\w+)," expects the select data to end each value with a comma, for
        // example "2,Bob,".
        ScenarioRun run = new ScenarioRun()
                .task(P + "JDBCConnectTask", "Driver", "org.h2.Driver", "URL", "jdbc:h2:mem:jdbctasks",
                        "Userid", "sa")
                .task(P + "JDBCExecuteTask", "SqlStmt", "create table person(id int, name varchar(20))")
                .task(P + "JDBCExecuteTask", "SqlStmt", "insert into person values (1, 'Ada'), (2, 'Bob')")
                .task(P + "JDBCSelectTask", "SqlStmt", "select id, name from person where id = 2")
                .task("com.brinoro.task.tasks.extract.RegexTask", "Pattern", "(\\d+),(\\w+),", "Variables", "id, name")
                .task(P + "JDBCExecuteTask", "SqlStmt", "update nosuchtable set x = 1")
                .task(P + "JDBCDisconnectTask")
                .task(P + "JDBCDisconnectTask")
                .run();
        for (int i = 0; i < 4; i++) {
            assertEquals(ScenarioRun.log(), 1, run.status(i));
        }
        // The insert task's data is "2", the number of rows it inserted.
        assertEquals("2", run.result(2).getStringData().toString());
        assertEquals("2", run.variable("id"));
        assertEquals("Bob", run.variable("name"));
        assertEquals(3, run.status(5));
        assertTrue(ScenarioRun.log().contains("nosuchtable"));
        // The disconnect after the failed update succeeds, and the second disconnect at index 7
        // fails.
        assertEquals(1, run.status(6));
        assertEquals(3, run.status(7));
    }

    @Test
    public void unknownDriverFails() throws Exception {
        ScenarioRun run = new ScenarioRun().task(P + "JDBCConnectTask", "Driver", "no.such.Driver",
                "URL", "jdbc:none:x").run();
        // A driver class that cannot be loaded fails the connect.
        assertEquals(3, run.status(0));
    }
}
