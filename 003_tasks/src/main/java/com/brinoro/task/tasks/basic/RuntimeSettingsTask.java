/*
 * Applies up to three runtime settings when executed: byte counting on the result handler, the log
 * level, and the stop-on-error flag on the runtime. A setting whose stored value equals DEFAULT
 * (-1) is skipped, so values set earlier stay in force for later tasks. The runtime and result
 * handler are cast to SystemTaskRuntime and SystemResultHandler, so any other implementation fails
 * with ClassCastException. Each change that is applied is logged at debug level.
 */
package com.brinoro.task.tasks.basic;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.runtime.SystemResultHandler;
import com.brinoro.task.runtime.SystemTaskRuntime;

/**
 * A task that may be used to change runtime settings. Settings left at DEFAULT are not changed.
 */
public final class RuntimeSettingsTask implements Task {

  private int countBytes;
  private int logLevel;
  private int stopOnError;

  /**
   * Sentinel meaning "leave this setting as it is". ON and OFF are the values the two flag
   * settings use.
   */
  final static int DEFAULT = -1;
  final static int ON = 1;
  final static int OFF = 0;

  public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws
      TaskExecuteException {
    SystemTaskRuntime sysRuntime = (SystemTaskRuntime) runtime;
    SystemResultHandler sysResultHandler = (SystemResultHandler) resultHandler;
    if (countBytes != DEFAULT) {
      // Only exactly 1 enables counting. 0, or any other value that is not DEFAULT (such as 2),
      // disables it.
      boolean doCountBytes = countBytes == 1;
      sysResultHandler.setCountBytes(doCountBytes);
      runtime.log(TaskLog.LOG_DEBUG, "Count bytes set to: {0}", Boolean.valueOf(doCountBytes));
    }
    if (logLevel != DEFAULT) {
      // The stored int goes to the log unchanged, so this task does no range check on it.
      sysRuntime.getLog().setLogLevel(logLevel);
      runtime.log(TaskLog.LOG_DEBUG, "Log level set to: {0}", getLogLevel());
    }
    if (stopOnError != DEFAULT) {
      boolean doStopOnError = stopOnError == 1;
      sysRuntime.setStopOnError(doStopOnError);
      runtime.log(TaskLog.LOG_DEBUG, "Stop on error set to: {0}", Boolean.valueOf(doStopOnError));
    }
  }

  public Integer getCountBytes() {
    return countBytes;
  }

  public void setCountBytes(Integer countBytes) {
    this.countBytes = countBytes.intValue();
  }

  public Integer getLogLevel() {
    return logLevel;
  }

  public void setLogLevel(Integer logLevel) {
    this.logLevel = logLevel.intValue();
  }

  public Integer getStopOnError() {
    return stopOnError;
  }

  public void setStopOnError(Integer stopOnError) {
    this.stopOnError = stopOnError.intValue();
  }
}
