/*
 * Runs a BeanShell script either on the shared ScriptEngine or on an interpreter kept per runtime.
 * With the shared engine, runtime and resultHandler are passed in a new variable map on every
 * call. Otherwise, the first execution in a runtime creates an interpreter and stores it as a
 * runtime attribute. Later script tasks in that runtime reuse it, so script variables persist
 * between them.
 */
package com.brinoro.task.tasks.basic;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.TargetError;

import com.brinoro.task.api.Cleanable;
import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.runtime.ScriptEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * A Task that executes a BeanShell script.
 * The task runtime and the result handler are made available to the script
 * as the variables 'runtime' and 'resultHandler'.
 */
public final class ScriptTask implements Task {
  /**
   * Every ScriptTask uses this attribute key, so all of them in one runtime share the same
   * interpreter.
   */
  private final static String BSH_INTERPRETER = "BSH_INTERPRETER";

  private boolean globalEngine;
  private String execScript;

  public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws
      TaskExecuteException {
    // A blank or whitespace-only script returns without touching either engine.
    String script = execScript.trim();
    if (script.length() == 0) {
      return;
    }
    try {
      if (globalEngine) {
        Map<String, Object> variableMap = new HashMap<String, Object>();
        variableMap.put("runtime", runtime);
        variableMap.put("resultHandler", resultHandler);

        ScriptEngine.getInstance().exec(script, variableMap);
      }
      else {
        // one interpreter per runtime, kept as a runtime attribute
        InterpreterHolder holder = (InterpreterHolder) runtime.getAttribute(BSH_INTERPRETER);
        if (holder == null) {
          Interpreter newInterpreter = new Interpreter();
          newInterpreter.setStrictJava(false);
          // These bindings are set only when the interpreter is created, so later executions see
          // the runtime and resultHandler from that first call.
          newInterpreter.set("runtime", runtime);
          newInterpreter.set("resultHandler", resultHandler);
          holder = new InterpreterHolder(newInterpreter);
          runtime.setAttribute(BSH_INTERPRETER, holder);
        }
        holder.interpreter.eval(script);
      }
    }
    catch (TargetError e) {
      // TargetError means the script itself threw. The message becomes that exception's class
      // name, and the exception becomes the cause.
      throw new TaskExecuteException(e.getTarget().getClass().getName(), e.getTarget());
    }
    catch (EvalError e) {
      throw new TaskExecuteException(e);
    }
  }

  public Boolean getGlobalEngine() {
    return globalEngine;
  }

  public void setGlobalEngine(Boolean globalEngine) {
    this.globalEngine = globalEngine.booleanValue();
  }

  /**
   * Returns a new buffer each time, so edits to it do not alter the stored script.
   */
  public StringBuffer getExecScript() {
    return new StringBuffer(execScript);
  }

  public void setExecScript(StringBuffer execScript) {
    this.execScript = execScript.toString();
  }

  private static class InterpreterHolder implements Cleanable {
    Interpreter interpreter;

    public InterpreterHolder(Interpreter interpreter) {
      this.interpreter = interpreter;
    }

    /**
     * Clears names and classes, then drops the interpreter, so a second call does nothing.
     */
    public void cleanUp(TaskLog log) {
      if (interpreter != null) {
        interpreter.getNameSpace().clear();
        interpreter.getClassManager().reset();
        interpreter = null;
      }
    }
  }
}
