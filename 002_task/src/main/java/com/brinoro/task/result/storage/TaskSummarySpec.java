/*
 * Holds ten flags, fixed at construction, that say which summary quantities are stored. Getters
 * expose the flags, and toString() lists them one per line.
 */
package com.brinoro.task.result.storage;

public class TaskSummarySpec {

  private final boolean doStoreTasksIgnoredCount;
  private final boolean doStoreTasksTimedoutCount;
  private final boolean doStoreTasksFailedCount;
  private final boolean doStoreTasksOkCount;
  private final boolean doStoreTransactionCount;
  private final boolean doStoreMinTime;
  private final boolean doStoreMaxTime;
  private final boolean doStoreTotalTime;
  private final boolean doStoreBytesRead;
  private final boolean doStoreBytesWritten;

  
  /**
   * The arguments are positional and all boolean, so swapping two of them still compiles.
   * TaskSummarySpecDOMAdapter.buildSpec passes them in this field order.
   */
  public TaskSummarySpec(boolean doStoreTasksIgnoredCount,
                         boolean doStoreTasksTimedoutCount,
                         boolean doStoreTasksFailedCount,
                         boolean doStoreTasksOkCount,
                         boolean doStoreTransactionCount,
                         boolean doStoreMinTime,
                         boolean doStoreMaxTime,
                         boolean doStoreTotalTime,
                         boolean doStoreBytesRead,
                         boolean doStoreBytesWritten)
  {
    this.doStoreTasksIgnoredCount = doStoreTasksIgnoredCount;
    this.doStoreTasksTimedoutCount = doStoreTasksTimedoutCount;
    this.doStoreTasksFailedCount = doStoreTasksFailedCount;
    this.doStoreTasksOkCount = doStoreTasksOkCount;
    this.doStoreTransactionCount = doStoreTransactionCount;
    this.doStoreMinTime = doStoreMinTime;
    this.doStoreMaxTime = doStoreMaxTime;
    this.doStoreTotalTime = doStoreTotalTime;
    this.doStoreBytesRead = doStoreBytesRead;
    this.doStoreBytesWritten = doStoreBytesWritten;
  }

  
  /**
   * The getters are final, so a subclass cannot change what a stored flag reports.
   */
  public final boolean doStoreTasksIgnoredCount()
  {
    return doStoreTasksIgnoredCount;
  }
  
  public final boolean doStoreTasksTimedoutCount()
  {
    return doStoreTasksTimedoutCount;
  }
  
  public final boolean doStoreTasksFailedCount()
  {
    return doStoreTasksFailedCount;
  }
  
  public final boolean doStoreTasksOkCount()
  {
    return doStoreTasksOkCount;
  }
  
  public final boolean doStoreTransactionCount()
  {
    return doStoreTransactionCount;
  }
  
  public final boolean doStoreMinTime()
  {
    return doStoreMinTime;
  }
  
  public final boolean doStoreMaxTime()
  {
    return doStoreMaxTime;
  }
  
  public final boolean doStoreTotalTime()
  {
    return doStoreTotalTime;
  }
  
  public final boolean doStoreBytesRead()
  {
    return doStoreBytesRead;
  }
  
  public final boolean doStoreBytesWritten()
  {
    return doStoreBytesWritten;
  }
  
  
  @Override
  public String toString()
  {
    // Each label is left-padded to 18 characters, the length of "TasksTimedoutCount", so the
    // colons line up. For example, "           MinTime:" is 11 spaces plus 7 letters. The last
    // line has no trailing newline.
    String s =
      " TasksIgnoredCount:" + doStoreTasksIgnoredCount + "\n"
      + "TasksTimedoutCount:" + doStoreTasksTimedoutCount + "\n"
      + "  TasksFailedCount:" + doStoreTasksFailedCount + "\n"
      + "      TasksOkCount:" + doStoreTasksOkCount + "\n"
      + "  TransactionCount:" + doStoreTransactionCount + "\n"
      + "           MinTime:" + doStoreMinTime + "\n"
      + "           MaxTime:" + doStoreMaxTime + "\n"
      + "         TotalTime:" + doStoreTotalTime + "\n"
      + "         BytesRead:" + doStoreBytesRead + "\n"
      + "      BytesWritten:" + doStoreBytesWritten;
    
    return s;
}
}
