/*
 * Exercises the task interfaces without real work. It loops, optionally sleeps, and logs its
 * parameters at debug level. It then reports fixed byte data plus a made-up HTTP request and
 * response as custom result data. dummyKVV supplies both the logged pairs and extra request
 * headers, so it must be non-null.
 */
package com.brinoro.task.tasks.basic;

import com.ideit.net.http.HttpRequest;
import com.ideit.net.http.HttpResponse;
import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.result.HttpCustomData;

public class TestTask implements Task {
  private int loopCount;
  private int blockingSleepTime;
  private String dummyString;
  private StringBuffer dummyStringBuffer;
  private KeyValueVector dummyKVV;

  public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws
      TaskExecuteException {
    // Runs loopCount + 1 times, so 0 still runs once. The log branch is reached only if loopCount
    // is Integer.MAX_VALUE: i then wraps to a negative value and the condition stays true.
    for (int i = 0; i <= loopCount; i++) {
      if (i < 0) {
        runtime.log("really?");
      }
    }
    // Zero or negative times skip the sleep, and an interruption just ends it early.
    if (blockingSleepTime > 0) {
      try {
        Thread.sleep(blockingSleepTime);
      } catch (InterruptedException e) {}
    }
    // Dumps the parameters only when the runtime's level is debug or finer.
    if(runtime.getLogLevel() <= TaskLog.LOG_DEBUG) {
      runtime.log("dummyString: "+dummyString);
      runtime.log("dummyStringBuffer: "+dummyStringBuffer);
      runtime.log("dummyKVV:");
      for (int ix = 0; ix< dummyKVV.size(); ix++) {
        runtime.log(dummyKVV.keyAt(ix)+" = "+dummyKVV.valueAt(ix));
      }
    }
    String content = "Detta ‰r lite content";
    // getBytes uses the platform default charset, so the byte data can differ between systems.
    resultHandler.setByteData(content.getBytes());
    HttpCustomData data = new HttpCustomData();
    HttpRequest req = new HttpRequest("GET", "http://test");
    req.setHeader("ReqHeader", "Dummy");
    // Each dummyKVV pair becomes a request header after the fixed one, so keys and values must be
    // Strings.
    for (int ix = 0; ix< dummyKVV.size(); ix++) {
      req.setHeader((String)dummyKVV.keyAt(ix), (String)dummyKVV.valueAt(ix));
    }
    data.setRequestData(req);
    HttpResponse resp = new HttpResponse();
    resp.setResponseCode(504, "Server fel");
    resp.setData("Detta ‰r lite content");
    resp.setHeader("ResponseHeader", "Dummy");
    resp.setHeader("Dum", "Dummy");
    data.setResponseData(resp);
    resultHandler.setCustomData(data);
    // Byte counts are reported only when counting is on, for example after a RuntimeSettingsTask
    // enables it. Both directions report 17.
    if(resultHandler.shouldCountBytes()) {
      resultHandler.reportBytesRead(17);
      resultHandler.reportBytesWritten(17);
    }


  }


  public Integer getLoopCount() {
    return loopCount;
  }

  public void setLoopCount(Integer loopCount) {
    this.loopCount = loopCount;
  }

  public Integer getBlockingSleepTime() {
    return blockingSleepTime;
  }

  public void setBlockingSleepTime(Integer blockingSleepTime) {
    this.blockingSleepTime = blockingSleepTime;
  }

  public String getDummyString() {
    return dummyString;
  }

  public void setDummyString(String dummyString) {
    this.dummyString = dummyString;
  }

  public StringBuffer getDummyStringBuffer() {
    return dummyStringBuffer;
  }

  public void setDummyStringBuffer(StringBuffer dummyStringBuffer) {
    this.dummyStringBuffer = dummyStringBuffer;
  }

  public KeyValueVector getDummyKVV() {
    return dummyKVV;
  }

  public void setDummyKVV(KeyValueVector dummyKVV) {
    this.dummyKVV = dummyKVV;
  }
}
