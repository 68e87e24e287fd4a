package com.brinoro.task.tasks.telnet;

import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

/**
 * Logs in on the connected telnet session: answers the 'ogin:' prompt with the user and the
 * 'assword:' prompt with the password.
 *
 */
public final class TelnetLoginTask extends TelnetTask {
    //~ Instance fields --------------------------------------------------------

    private String user;
    private String password;

    //~ Methods ----------------------------------------------------------------

    @Override
    public void executeTelnet(TelnetSession telnetSession, TaskRuntime rt, TaskResultHandler result) throws TelnetException {
        // Only the user name is logged, never the password.
        log(rt, "Logging in as ''{0}''", user);
        // TelnetSession answers the prompts; this task only passes the credentials in.
        telnetSession.login(user, password);
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
