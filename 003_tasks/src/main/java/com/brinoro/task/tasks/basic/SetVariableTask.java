/*
 * Sets one runtime variable per key-value pair of its list, in list order, and logs each
 * assignment at info level.
 */
package com.brinoro.task.tasks.basic;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

/**
 * A Task used to set scenario variables.
 */
public final class SetVariableTask implements Task {

  private KeyValueVector vars;

  public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws
      TaskExecuteException {
    // One two-element array holds the name and value and also serves as the log arguments for {0}
    // and {1}.
    String[] v = new String[2];
    for (int i = 0; i < vars.size(); i++) {
      // Keys and values are cast to String, so any other element type throws ClassCastException.
      v[0] = (String) vars.keyAt(i);
      v[1] = (String) vars.valueAt(i);
      runtime.setVariable(v[0], v[1]);
      runtime.log(TaskLog.LOG_INFO, "Variable {0} set to {1}", v);
    }
  }

  public void setVariables(KeyValueVector vars) {
    this.vars = vars;
  }

  public KeyValueVector getVariables() {
    return vars;
  }
}
