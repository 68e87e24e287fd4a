package com.brinoro.task.tasks.ftp;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

/**
 * Task that connects and logs in to an FTP server and stores the session under FtpSession.id,
 * where the other FTP tasks of the runtime find it.
 */
public final class FtpConnectTask implements Task {
  private String ftpHost;
  /**
   * Defaults to 21 when no port is set.
   */
  private int ftpPort = 21;
  private String ftpUser;
  private String ftpPassword;
  private boolean passiveLocalMode;

  public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException {
    FtpSession ftpSession = null;
    try {
      // If the constructor throws, ftpSession stays null and there is nothing to disconnect.
      ftpSession = new FtpSession(ftpHost, ftpPort, runtime, resultHandler);
      ftpSession.login(ftpUser, ftpPassword);
      if (passiveLocalMode) {
        ftpSession.setPassiveLocalMode();
      }
    }
    catch (FtpException ex) {
      // A session that connected but failed later is closed here, since it is never stored.
      if (ftpSession != null) {
        ftpSession.disconnect();
      }
      throw new TaskExecuteException(ex.getMessage());
    }
    // Stored only once logged in, so later tasks never see a half-opened session.
    runtime.setAttribute(FtpSession.id, ftpSession);
  }

  public String getFtpHost() {
    return ftpHost;
  }

  public void setFtpHost(String ftpHost) {
    this.ftpHost = ftpHost;
  }

  public Integer getFtpPort() {
    return ftpPort;
  }

  /**
   * Unboxing a null Integer here throws NullPointerException.
   */
  public void setFtpPort(Integer ftpPort) {
    this.ftpPort = ftpPort;
  }

  public String getFtpUser() {
    return ftpUser;
  }

  public void setFtpUser(String ftpUser) {
    this.ftpUser = ftpUser;
  }

  public String getFtpPassword() {
    return ftpPassword;
  }

  public void setFtpPassword(String ftpPassword) {
    this.ftpPassword = ftpPassword;
  }

  public Boolean isPassiveLocalMode() {
    return passiveLocalMode;
  }

  public void setPassiveLocalMode(Boolean passiveLocalMode) {
    this.passiveLocalMode = passiveLocalMode;
  }
}
