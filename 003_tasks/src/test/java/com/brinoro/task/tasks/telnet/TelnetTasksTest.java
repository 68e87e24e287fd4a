package com.brinoro.task.tasks.telnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinoro.task.tasks.ScenarioRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.telnet.TelnetStubServer;

/** Connect, log in, run an operation and disconnect against the stand-in telnet server. */
public class TelnetTasksTest {

    private static final String P = "com.brinoro.task.tasks.telnet.";
    private TelnetStubServer server;

    @Before
    public void startServer() throws Exception {
        server = new TelnetStubServer(0, "tuser", "tpass");
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    private ScenarioRun login(String password) {
        return new ScenarioRun()
                .task(P + "TelnetConnectTask", "host", "127.0.0.1", "port", "" + server.getPort(), "termType", "vt100")
                .task(P + "TelnetLoginTask", "user", "tuser", "password", password)
                .task(P + "TelnetOperationTask", "read", "$ ", "readTimeout", "2000");
    }

    @Test
    public void loginOperationDisconnect() throws Exception {
        ScenarioRun run = login("tpass")
                .task(P + "TelnetOperationTask", "write", "echo op-$((6*7))", "autoNewline", "true",
                        "read", "op-42", "readTimeout", "5000")
                .task(P + "TelnetOperationTask", "write", "no_such_command_x\\n", "read", "never printed",
                        "readTimeout", "1000")
                .task(P + "TelnetDisconnectTask")
                .task(P + "TelnetOperationTask", "write", "echo late\\n")
                .run();
        for (int i = 0; i < 4; i++) {
            assertEquals(ScenarioRun.log(), 1, run.status(i));
        }
        assertTrue(run.result(2).getStringData().toString().contains("Welcome tuser"));
        assertTrue(run.result(3).getStringData().toString().contains("op-42"));
        assertEquals(3, run.status(4));
        assertTrue(ScenarioRun.log(), ScenarioRun.log().contains("Timeout waiting for 'never printed'"));
        assertEquals(1, run.status(5));
        assertEquals(3, run.status(6));
    }

    @Test
    public void wrongPasswordFails() throws Exception {
        ScenarioRun run = login("wrong").run();
        assertEquals(1, run.status(1));
        assertEquals(3, run.status(2));
        assertTrue(ScenarioRun.log(), ScenarioRun.log().contains("Login incorrect"));
    }
}
