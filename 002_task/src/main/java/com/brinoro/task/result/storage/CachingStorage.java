package com.brinoro.task.result.storage;

import java.util.Arrays;

import com.brinoro.task.result.SequenceResult;
import com.brinoro.task.result.TaskSummary;

/**
 * Caches calls to a storage and serves results from memory that have
 * a start time within a specified limit. The purpose of caching is to speed up
 * querying of latest results.
 * 
 * <p>
 * If results within a specified date interval (apply to
 * {@link #listResults(int, long, long)}) are not completely available in
 * this cache, the iterator of the underlying storage is returned.
 */
public class CachingStorage implements ResultStorage {

  /**
   * Shared iterator returned when the cache has nothing that matches; it holds no state.
   */
  private static final StorageIterator EMPTY_ITERATOR = new StorageIterator() {

    public void close() {
    }

    public boolean hasNext() throws StorageException {
      return false;
    }

    public SequenceResult next() throws StorageException {
      throw new StorageException("has no next");
    }
  };

  /** Parent storage */
  private ResultStorage storage;

  /** Cache of results */
  private SequenceResult[] cache;

  /** Capacity of cache */
  private int capacity;

  /** Head of cache */
  private int head; // head of ring buffer

  /** Tail of cache */
  private int tail = -1; // tail of ring buffer

  /** Can strip? True if summary depth of storage is 0 */
  private boolean canStrip;

  public CachingStorage(ResultStorage storage, int capacity)
          throws StorageException {
    this.storage = storage;
    this.capacity = capacity;
    // Results are stripped to their root node only when the storage keeps no deeper nodes.
    this.canStrip = (storage.getDepthLimit() == ResultStorage.ROOT_ONLY);

    this.cache = new SequenceResult[capacity];

    // Known scheme may be available
    if (storage.getScheme() != null) {
      fillCache();
    }
  }

  /**
   * Returns the capacity of the cache.
   * 
   * @return the cache capacity
   */
  public synchronized int getCapacity() {
    return this.capacity;
  }

  /**
   * Sets the cache capacity.
   * 
   * <p>
   * If the cache capacity is decreased, results may be lost.
   * 
   * @param capacity
   *          the cache capacity
   * @throws StorageException
   */
  public synchronized void setCapacity(int capacity) throws StorageException {
    this.capacity = capacity;
    // A new array drops every cached entry, so the cache is rebuilt from the underlying storage.
    this.cache = new SequenceResult[capacity];
    fillCache();
  }

  /**
   * Fills up cache with results from storage.
   * 
   * @throws com.brinoro.task.result.storage.StorageException
   */
  private void fillCache() throws StorageException {
    // Resets the ring to empty before reloading. Entries are kept in the order listAll returns
    // them.
    head = 0;
    tail = -1;
    Arrays.fill(cache, null);
    StorageIterator iter = null;
    try {
      iter = storage.listAll(storage.getDepthLimit());
      while (iter.hasNext()) {
        cacheStore(iter.next());
      }
    } finally {
      if (iter != null) {
        iter.close();
      }
    }
  }

  /**
   * Caches a result.
   * 
   * @param result
   *          the result to cache
   */
  private void cacheStore(SequenceResult result) {
    // A tail of -1 marks an empty ring. Once the ring is full, each new store moves head forward
    // and drops the oldest entry.
    if (tail == -1) {
      tail = 0; // set 1st position
    } else {
      tail = (tail + 1) % capacity;
      if (tail == head) {
        head = (head + 1) % capacity; // adjust head
      }
    }
    // Make defensive copies of the result and its summary (the clone copies both), so the caller's
    // result is left as it is and later changes to it do not reach the cache.
    SequenceResult copy = (SequenceResult) result.clone();
    if (canStrip) {
      copy.setTaskSummary(stripSummary(copy.getTaskSummary()));
    }
    cache[tail] = copy;
  }

  private TaskSummary stripSummary(TaskSummary summary) {
    return summary.copyNode();
  }

  /**
   * Returns an array of result entries in the cache that fall within the given
   * date interval.
   * 
   * @param beginDate
   *          min date
   * @param endDate
   *          max date
   * @return the results or a 0-length array
   */
  private SequenceResult[] extractResults(long beginDate, long endDate) {
    // Find first
    int ix1 = head;
    // The scan relies on cache[tail] having a start time at or after beginDate, which listResults
    // checks first, so this loop always stops within the ring.
    while (cache[ix1].getStartTime() < beginDate) {
      ix1 = (ix1 + 1) % capacity;
    }
    if (cache[ix1].getStartTime() > endDate) {
      return new SequenceResult[0];
    }
    // Find last
    int num = 1;
    // Counting stops when the walk comes back round to head, reaches an unused slot of a cache
    // that is not yet full, or passes endDate.
    int ix2 = (ix1 + 1) % capacity; // start with next to ix1
    while (ix2 != head && cache[ix2] != null
            && cache[ix2].getStartTime() <= endDate) {
      ix2 = (ix2 + 1) % capacity;
      num++;
    }
    // Steps back from the first slot that is not included to the last one that is. Adding capacity
    // keeps the value non-negative when ix2 is 0.
    ix2 = (ix2 - 1 + capacity) % capacity;
    SequenceResult[] results = new SequenceResult[num];
    if (ix2 >= ix1) {
      // No wrap-around: just copy subarray
      System.arraycopy(cache, ix1, results, 0, (ix2 - ix1 + 1));
    } else {
      // Wrap-around: join subarrays
      System
              .arraycopy(cache, ix1, results, 0, (capacity - ix1));
      // The second part covers slots 0..ix2. With capacity 5, ix1 3 and ix2 1, this copies 2
      // entries from the end and then 2 from the start.
      System.arraycopy(cache, 0, results, (capacity - ix1),
              (ix2 + 1));
    }
    return results;
  }

  public synchronized void createStorage(TaskSummary scheme,
          TaskSummarySpec tsSpec, int depthLimit) throws StorageException {
    storage.createStorage(scheme, tsSpec, depthLimit);
    // The depth may have changed, so the strip flag is recomputed before the cache is refilled.
    canStrip = (depthLimit == ResultStorage.ROOT_ONLY);
    fillCache();
  }

  /**
   * Destroys the underlying storage, but leaves the cache intact.
   */
  public synchronized void destroyStorage() throws StorageException {
    storage.destroyStorage();
  }

  public synchronized TaskSummary getScheme() {
    return storage.getScheme();
  }

  public int getDepthLimit() {
    return storage.getDepthLimit();
  }

  public synchronized void store(SequenceResult result) throws StorageException {
    storage.store(result);
    cacheStore(result);
  }

  /**
   * Always delegates to the underlying storage.
   */
  public synchronized StorageIterator listAll(int summaryDepth)
          throws StorageException {
    return storage.listAll(summaryDepth);
  }

  /**
   * If results within a specified date interval are not completely available in
   * cache, the request for all results is delegated to the underlying storage.
   * Otherwise the results from the cache are used.
   */
  public synchronized StorageIterator listResults(int summaryDepth,
          long beginDate, long endDate) throws StorageException {
    if (beginDate > endDate) {
      throw new IllegalArgumentException("beginDate=" + beginDate + " > "
              + "endDate=" + endDate);
    }
    if (tail == -1) { // cache empty
      return EMPTY_ITERATOR;
    }
    // The range is in the cache only when the oldest cached entry starts at or before beginDate.
    // Otherwise the query goes to the underlying storage.
    if (cache[tail].getStartTime() < beginDate) { // nothing relevant yet
      return EMPTY_ITERATOR;
    } else if (cache[head].getStartTime() <= beginDate) { // relevant newer
      // create iterator of cached entries
      return new CacheIterator(extractResults(beginDate, endDate));
    } else { // relevant older than cache content
      return storage.listResults(summaryDepth, beginDate, endDate);
    }
  }

  // ----------- INNER CLASSES -----------

  /**
   * Simple iterator over a provided result set.
   */
  private class CacheIterator implements StorageIterator {

    private SequenceResult[] iterCache;
    private int ix = 0;

    /**
     * Constructor.
     */
    CacheIterator(SequenceResult[] cache) {
      this.iterCache = cache;
    }

    /**
     * Does nothing (cache).
     */
    public void close() {
    }

    /**
     * @see java.util.Iterator#hasNext()
     */
    public boolean hasNext() throws StorageException {
      return ix < iterCache.length;
    }

    /**
     * @see java.util.Iterator#next()
     */
    public SequenceResult next() throws StorageException {
      return iterCache[ix++];
    }
  }
}
