/*
 * Changes the shared FTP session's remote working directory to the configured remoteDir path,
 * reporting failure as FtpException.
 */
package com.brinoro.task.tasks.ftp;

public final class FtpChangeDirTask extends FtpTask {
  private String remoteDir;

  public void executeFtpCmd(FtpSession ftpSession) throws FtpException {
    ftpSession.chDir(remoteDir);
  }

  public String getRemoteDir() {
    return remoteDir;
  }

  public void setRemoteDir(String remoteDir) {
    this.remoteDir = remoteDir;
  }
}
