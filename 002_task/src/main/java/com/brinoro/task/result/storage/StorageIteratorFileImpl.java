/*
 * Reads stored sequence results one step ahead: the constructor prefetches the first result, and
 * each next() returns the prefetched one and then reads the following one. Results whose start
 * time falls outside the begin and end dates are skipped. All reads take place while holding
 * fileLock. Parse failures are not thrown at once; they are kept in pending and thrown by the
 * following call to next(), after the reader is closed.
 */
package com.brinoro.task.result.storage;

import com.brinoro.task.result.SequenceResult;
import com.brinoro.task.result.TaskSummary;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

class StorageIteratorFileImpl implements StorageIterator {
  private BufferedReader in;
  private Object fileLock;
  private List numRidList;
  private TaskSummary scheme;
  private int storedDepth, depthLimit;
  private long beginDate, endDate;
  
  private SequenceResult nextResult;
  private TaskSummary currSummary, nextSummary;
  private StorageException pending;
  private SequenceResult resultAhead;
  /**
   * One-element out parameter: the parse helpers store a runtime index in it, and that index
   * selects the runtime ID from numRidList.
   */
  private int[] runtimeRef = new int[1];

  StorageIteratorFileImpl(BufferedReader in, Object fileLock, List numRidList,
                          TaskSummary scheme, int storedDepth, int depthLimit,
                          long beginDate, long endDate)
      throws StorageException
  {
    this.in = in;
    this.fileLock = fileLock;
    this.numRidList = numRidList;
    this.scheme = scheme;
    this.storedDepth = storedDepth;
    this.depthLimit = depthLimit;
    this.beginDate = beginDate;
    this.endDate = endDate;
    
    // Two working summaries cloned from the scheme; next() clears one and swaps them on every
    // call.
    currSummary = (TaskSummary) scheme.clone();
    nextSummary = (TaskSummary) scheme.clone();
    pending = null;
    
    // Prefetches the first result so that hasNext() is right before the first call. A parse error
    // here is not thrown; it waits in pending.
    next();
  }

/**
 * @see StorageIterator#close
 */
  public void close() {
    
    if (in != null) {
      try {
        in.close();
      } catch (IOException ioe) {
        // ignore
      }
    }
    in = null;
    scheme = null;
    nextResult = null;
    nextSummary = null;
    currSummary = null;
    
  }

/**
 * @see StorageIterator#hasNext
 */
  public boolean hasNext()
      throws StorageException
  {
    // A deferred error also counts as a next element, so a caller that loops on hasNext() still
    // receives it.
    return (nextResult != null || pending != null);
  }

/**
 * @see StorageIterator#next
 */
  public SequenceResult next()
      throws StorageException
  {
    // The error is thrown once, on the call after the failing read. The failing call itself still
    // returned the result that had been prefetched earlier.
    if (pending != null) {
      close();
      StorageException toThrow = pending;
      pending = null;
      throw toThrow;
    }
    
    SequenceResult currResult = nextResult;
    if (in != null) {
      // The summary attached to the previously returned result is cleared and reused for this
      // read, so a returned result's summary stays valid only until the following next() call.
      currSummary.clear();
      TaskSummary tmpSummary = nextSummary;
      nextSummary = currSummary;
      currSummary = tmpSummary;
      
      synchronized (fileLock) {
        try {
          
          // A header that parseResultLines met early (short previous result) is used first.
          if (resultAhead != null) {
            nextResult = resultAhead;
          } else {
            nextResult = ResultFileUtil.parseNextResultHeader(in, runtimeRef);
          }
          

          // The range is inclusive at both ends: with beginDate 100 and endDate 200, start times
          // 100 and 200 are kept and 99 is skipped.
          while (nextResult != null && 
                 (nextResult.getStartTime() < beginDate ||
                  nextResult.getStartTime() > endDate)) 
                    nextResult = ResultFileUtil.parseNextResultHeader(in, runtimeRef);
          
          // At end of data close() also nulls nextResult, so the following call returns null and
          // hasNext() is false.
          if (nextResult == null) {
            close();
          } else {
            // An index that is out of range raises IndexOutOfBoundsException, which is reported
            // below as malformed storage.
            String runtimeID = (String) numRidList.get(runtimeRef[0]);
            nextResult.setRuntimeID(runtimeID);
            // A header that is read past this result's lines is returned and kept for the next
            // call.
            resultAhead = ResultFileUtil.parseResultLines(in, nextSummary,
                                                          storedDepth, depthLimit,
                                                          runtimeRef);
            nextResult.setTaskSummary(nextSummary);
          }
        } catch (NumberFormatException nfe) {
          pending = new StorageException("malformed storage: " + nfe.getMessage());
        } catch (IndexOutOfBoundsException ioobe) {
          pending = new StorageException("malformed storage: " + ioobe.getMessage());
        } catch (StorageException se) {
          pending = se;
        }
      }
    }
    return currResult;
  }

  /**
   * Releases the reader if the caller never called close().
   */
  protected void finalize()
    throws Throwable
  {
    close();
  }

}
