package com.brinoro.task.tasks.basic;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.runtime.SleepOp;

/**
 * A task that simply sleeps for a specified period of time.
 */
public final class SleepTask implements Task, SleepOp {

  /**
   * Default sleep of one second, matching the bean info default.
   */
  private Integer sleepTime = 1000;

  public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws
      TaskExecuteException {
    try {
      // The time is in milliseconds; a negative value makes Thread.sleep throw
      // IllegalArgumentException.
      Thread.sleep(getSleepTime().intValue());
    } catch (InterruptedException ex) {
      // an interruption just ends the sleep early
    }
  }

  public void setSleepTime(Integer milliseconds) {
    sleepTime = milliseconds;
  }

  public Integer getSleepTime() {
    return sleepTime;
  }
}
