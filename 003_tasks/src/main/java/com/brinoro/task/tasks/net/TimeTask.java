package com.brinoro.task.tasks.net;

import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.commons.net.TimeTCPClient;
import org.apache.commons.net.TimeUDPClient;

/**
 * This task retrieves the time from a host using the Time Protocol.
 * The received time is only logged.
 */
public final class TimeTask extends NetTask {

  public TimeTask() {
    super();
  }

  /**
   * The time is only logged; nothing is passed to resultHandler. An IOException from either
   * protocol, including an unknown host, is wrapped in TaskExecuteException.
   */
  public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
          throws TaskExecuteException {
    try {
      // Execute as either UDP or TCP time request
      if (useUDP)
        timeUDP(runtime);
      else
        timeTCP(runtime);
    } catch (IOException ex) {
      throw new TaskExecuteException(ex);
    }
  }

  private void timeTCP(TaskRuntime runtime) throws IOException {
    TimeTCPClient tc = new TimeTCPClient();
    // 30000 ms = 30 s. It is set before connect so that the new socket uses it.
    tc.setDefaultTimeout(30000);
    // opens a TCP connection to the Time Server
    tc.connect(host);

    runtime.log("Time: " + tc.getDate().toString());
    tc.disconnect();
  }

  private void timeUDP(TaskRuntime runtime) throws IOException {
    TimeUDPClient uc = new TimeUDPClient();
    // The timeout must be set before open() so that the datagram socket gets it.
    uc.setDefaultTimeout(30000);
    uc.open();
    // The host name is resolved on every run, so DNS changes are picked up without restarting.
    InetAddress serverAddr = InetAddress.getByName(host);
    runtime.log("Time: " + uc.getDate(serverAddr).toString());
    uc.close();
  }
}
