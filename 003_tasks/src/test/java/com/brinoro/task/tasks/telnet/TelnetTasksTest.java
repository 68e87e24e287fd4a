package com.brinoro.task.tasks.telnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinoro.task.tasks.ScenarioRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.telnet.TelnetStubServer;

/** Connect, log in, run an operation and disconnect against the stand-in telnet server. */
public class TelnetTasksTest {

    private static final String P = "com.brinoro.task.tasks.telnet.";
    /**
     * A new server per test, so one test's closed connection cannot affect another.
     */
    private TelnetStubServer server;

    @Before
    public void startServer() throws Exception {
        server = new TelnetStubServer(0, "tuser", "tpass");
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    /**
     * The third task reads up to the shell prompt "$ ". In a good login its result holds the
     * greeting.
     */
    private ScenarioRun login(String password) {
        return new ScenarioRun()
                .task(P + "TelnetConnectTask", "host", "127.0.0.1", "port", "" + server.getPort(), "termType", "vt100")
                .task(P + "TelnetLoginTask", "user", "tuser", "password", password)
                .task(P + "TelnetOperationTask", "read", "$ ", "readTimeout", "2000");
    }

    @Test
    public void loginOperationDisconnect() throws Exception {
        // Indices: 0 to 2 login and prompt, 3 echo, 4 failing read, 5 disconnect, 6 write after
        // disconnect.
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
        // Nothing prints "never printed", so the read fails after its 1000 ms timeout.
        assertEquals(3, run.status(4));
        assertTrue(ScenarioRun.log(), ScenarioRun.log().contains("Timeout waiting for 'never printed'"));
        assertEquals(1, run.status(5));
        assertEquals(3, run.status(6));
        // The login password is not written to the task log.
        assertFalse(ScenarioRun.log(), ScenarioRun.log().contains("tpass"));
    }

    // Lost text after a match leaves the next read waiting: its timeout does not act while the
    // client's reader thread is blocked from before it was set.
    @Test(timeout = 20000)
    public void readAfterMatchAndRemoteClose() throws Exception {
        // Indices: 3 write, 4 sleep, 5 and 6 the two reads, 7 the write after which the server
        // hangs up.
        ScenarioRun run = login("tpass")
                .task(P + "TelnetOperationTask", "write", "echo first; echo second\\n")
                .task("com.brinoro.task.tasks.basic.SleepTask", "sleepTime", "500")
                // Both lines have arrived; the text after the first match is kept for the next read.
                .task(P + "TelnetOperationTask", "read", "first", "readTimeout", "2000")
                .task(P + "TelnetOperationTask", "read", "second", "readTimeout", "2000")
                // The server hangs up after "exit" without printing the awaited text: the read fails.
                .task(P + "TelnetOperationTask", "write", "echo bye\\nexit\\n", "read", "logged out",
                        "readTimeout", "2000")
                .run();
        for (int i = 0; i < 7; i++) {
            assertEquals(ScenarioRun.log(), 1, run.status(i));
        }
        assertTrue(run.result(6).getStringData().toString().contains("second"));
        // The read fails because the connection closed, not because its 2000 ms ran out; the log
        // text shows which.
        assertEquals(ScenarioRun.log(), 3, run.status(7));
        assertTrue(ScenarioRun.log(), ScenarioRun.log().contains("Connection closed before 'logged out'"));
    }

    @Test
    public void wrongPasswordFails() throws Exception {
        ScenarioRun run = login("wrong").run();
        // The login task passes even with a wrong password. The failure shows at the prompt read,
        // index 2.
        assertEquals(1, run.status(1));
        assertEquals(3, run.status(2));
        assertTrue(ScenarioRun.log(), ScenarioRun.log().contains("Login incorrect"));
    }
}
