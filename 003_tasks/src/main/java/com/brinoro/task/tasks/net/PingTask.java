/*
 * Pings host count times through Ping, passing the runtime so that Ping's debug output goes to the
 * task log. It reports the average round-trip time to the result handler and adds a text summary
 * when debug logging is on. It fails when the number of parsed replies differs from the number
 * requested.
 */
package com.brinoro.task.tasks.net;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.io.IOException;

/**
 * Task that pings a host using the native ping command.
 */
public final class PingTask
    implements Task
{
    private String host;
    private int count;

    public PingTask() { }

    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
        throws TaskExecuteException {

        Ping ping = new Ping(runtime);

        // Send ICMP package(s)!
        runtime.log(TaskLog.LOG_DEBUG, "Send ping ICMP packages to: {0}...", host);

        try {
            ping.ping(host, count);
        } catch ( IOException ioe) {
            // Failures to launch or read the native program become TaskExecuteException, with the
            // IOException as the cause.
            throw new TaskExecuteException("Executing ping command failed!", ioe);
        }
        int pkgsReceived =  ping.packageReceived();

        runtime.log(TaskLog.LOG_DEBUG, "Received: {0} packages.",
                    String.valueOf(pkgsReceived));

        // report round-trip time average
        float time = ping.getRoundTripTime();
        // The cast truncates toward zero, so 179.882 ms is reported as 179; a NaN average from
        // zero replies becomes 0.
        resultHandler.reportExecuteTime((long)time);

        if (runtime.getLogLevel() <= TaskLog.LOG_DEBUG) {
            // verbose
            StringBuffer buf = new StringBuffer();
                buf.append("Packets received: ").append(ping.packageReceived());
                buf.append('\n');
                buf.append("Round-trip average: ").append(time);
                buf.append('\n');
                // Set before the count check, so the summary is available even when the task then
                // fails.
                resultHandler.setStringData(buf);
        }

        // Compared against the parsed replies; for example, count 4 with only three timed lines
        // throws.
        if (pkgsReceived != count)  { // not a good sign...
            throw new TaskExecuteException("Did not receive expected number of replies: " + count);
        }
    }
    public String getHost() { return host; }
    public void setHost(String v) {this.host = v;}

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer v) {
        this.count = v.intValue();
    }
}
