/*
 * Base for FTP tasks. It fetches the FtpSession stored under FtpSession.id among the runtime
 * attributes and runs the subclass command on it.
 */
package com.brinoro.task.tasks.ftp;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

public abstract class FtpTask implements Task {

  public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException {
    FtpSession ftpSession = (FtpSession)runtime.getAttribute(FtpSession.id);
    if (ftpSession == null) {
      // Without a stored session no command can run, so execution stops before any FTP call.
      throw new TaskExecuteException("No ftp session defined!");
    }

    try {
      executeFtpCmd(ftpSession);
    }
    catch (FtpException ex) {
      // Only the message is carried into the TaskExecuteException.
      throw new TaskExecuteException(ex.getMessage());
    }
  }

  protected abstract void executeFtpCmd(FtpSession ftpSession) throws
      FtpException;

}
