package com.brinoro.task.tasks.ftp;

/**
 * Task that retrieves a remote file into a local file through the session already stored in the
 * runtime.
 */
public final class FtpGetFileTask extends FtpTask {
  private String remoteFile;
  private String localFile;
  /**
   * Defaults to false when not set.
   */
  private boolean binary;

  public void executeFtpCmd(FtpSession ftpSession) throws FtpException {
    ftpSession.getFile(remoteFile, localFile, binary);
  }

  public String getRemoteFile() {
    return remoteFile;
  }

  public void setRemoteFile(String remoteFile) {
    this.remoteFile = remoteFile;
  }

  public String getLocalFile() {
    return localFile;
  }

  public void setLocalFile(String localFile) {
    this.localFile = localFile;
  }

  public Boolean isBinary() {
    return binary;
  }

  public void setBinary(Boolean binary) {
    this.binary = binary;
  }
}
