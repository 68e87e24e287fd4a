/*
 * Runs seven network tasks in one ScenarioRun against local echo and time servers, then checks
 * each task's status, the echo replies captured from standard output, and the time lines in the
 * shared task log. Standard output is swapped for an autoflushing buffer only while the servers
 * run, and a finally block restores it so a failing run cannot leave it redirected.
 */
package com.brinoro.task.tasks.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinoro.task.tasks.ScenarioRun;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.Calendar;

import org.junit.Test;

import stubs.net.EchoStubServer;
import stubs.net.TimeStubServer;

/**
 * Echo and time (TCP and UDP) against the stand-in servers on their standard ports 7 and 37 (the tasks
 * take no port, so this needs root), ping through the system ping command, and TCP service checks.
 */
public class NetTasksTest {
    private static final String P = "com.brinoro.task.tasks.net.";

    @Test
    public void netTasks() throws Exception {
        // Binding port 0 and closing the socket at once gives a port with no listener, so the last
        // service check meets a refused connection.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        PrintStream stdout = System.out;
        ByteArrayOutputStream echoed = new ByteArrayOutputStream();
        ScenarioRun run;
        try (EchoStubServer echo = new EchoStubServer(7); TimeStubServer time = new TimeStubServer(37)) {
            // EchoTask writes its reply to System.out, so the "Echo: ..." lines end up in the
            // echoed buffer.
            System.setOut(new PrintStream(echoed, true));
            run = new ScenarioRun()
                .task(P + "EchoTask", "host", "127.0.0.1", "useUDP", "false", "echoLine", "hello tcp")
                .task(P + "EchoTask", "host", "127.0.0.1", "useUDP", "true", "echoLine", "hello udp")
                .task(P + "TimeTask", "host", "127.0.0.1", "useUDP", "false")
                .task(P + "TimeTask", "host", "127.0.0.1", "useUDP", "true")
                .task(P + "PingTask", "host", "127.0.0.1", "count", "1")
                .task(P + "CheckTcpServiceTask", "host", "127.0.0.1", "port", "7", "ExpectedResponse", "", "ReadTimeout", "2000")
                .task(P + "CheckTcpServiceTask", "host", "127.0.0.1", "port", "" + closed, "ExpectedResponse", "", "ReadTimeout", "2000")
                .run();
        } finally {
            System.setOut(stdout);
        }
        String log = ScenarioRun.log();
        // Both echoes, both time tasks, the ping and the port-7 check must end with status 1; the
        // whole log becomes the failure message.
        for (int i = 0; i < 6; i++) assertEquals(log, 1, run.status(i));
        assertEquals(3, run.status(6));
        assertTrue(echoed.toString(), echoed.toString().contains("Echo: hello tcp") && echoed.toString().contains("Echo: hello udp"));
        String year = " " + Calendar.getInstance().get(Calendar.YEAR);
        // With limit -1 trailing empty pieces are kept, so pieces minus one is the match count.
        // Since "." does not cross line ends, each log line matches at most once, and two matches
        // mean both time tasks logged the current year.
        assertEquals(log, 2, log.split("Time: .*" + year, -1).length - 1);
    }
}
