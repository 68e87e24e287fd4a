package com.brinoro.task.tasks.ftp;

/**
 * Task that stores a local file as a remote file through the session already stored in the
 * runtime.
 */
public final class FtpPutFileTask extends FtpTask {
  private String remoteFile;
  private String localFile;
  /**
   * Defaults to false when not set.
   */
  private boolean binary;

  public void executeFtpCmd(FtpSession ftpSession) throws FtpException {
    ftpSession.putFile(remoteFile, localFile, binary);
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
