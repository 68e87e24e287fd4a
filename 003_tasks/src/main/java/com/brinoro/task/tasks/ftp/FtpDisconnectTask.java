/*
 * Ends the shared FTP session by logging out and disconnecting.
 */
package com.brinoro.task.tasks.ftp;

public final class FtpDisconnectTask extends FtpTask {

  public void executeFtpCmd(FtpSession ftpSession) throws FtpException {
    ftpSession.disconnect();
  }

}
