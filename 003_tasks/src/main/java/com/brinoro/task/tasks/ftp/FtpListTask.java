/*
 * Lists the current remote directory and stores one line per entry.
 */
package com.brinoro.task.tasks.ftp;

public final class FtpListTask extends FtpTask {

  public void executeFtpCmd(FtpSession ftpSession) throws FtpException {
    ftpSession.listFiles();
  }
}
