/*
 * Closes the shared telnet session through TelnetSession.disconnect; running it again is harmless,
 * because the base class only needs the session object.
 */
package com.brinoro.task.tasks.telnet;

import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

/**
 * Disconnects the telnet session.
 *
 */
public final class TelnetDisconnectTask extends TelnetTask {

    @Override
    public void executeTelnet(TelnetSession telnetSession, TaskRuntime rt, TaskResultHandler result) throws TelnetException {
        telnetSession.disconnect();
    }
}
