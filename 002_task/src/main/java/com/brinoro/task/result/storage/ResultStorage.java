package com.brinoro.task.result.storage;

import com.brinoro.task.result.SequenceResult;
import com.brinoro.task.result.TaskSummary;

/**
 * A persistent storage of {@link com.brinoro.task.result.SequenceResult}
 * instances. Each instance has an associated {@link TaskSummary} object,
 * which holds its metrics.
 */
public interface ResultStorage {

    /** Constant for limiting to sequence results without summary nodes */
    int SEQ_ONLY  = -1;

    /** Constant for storing of and limiting to sequence root results */
    int ROOT_ONLY = 0;

    /** Constant for storing of full recursive result summaries */
    int FULL_DEPTH = Integer.MAX_VALUE;

    /**
     * Creates a new, empty storage for the summary objects of a task sequence.
     *
     * @param scheme      an empty summary object that defines the scheme
     *                    (nodes) to store new and existing results
     * @param tsSpec      collection of scheme parameters for storage (may be
     *                    <code>null</code>)
     * @param depthLimit  depth of scheme for stored results, may be ignored by
     *                    some implementations
     * @throws StorageException if initialization fails or the result tree of
     *         the given summary scheme exceeds a storage-dependent limit 
     */
    void createStorage(TaskSummary scheme, TaskSummarySpec tsSpec,
                       int depthLimit)
            throws StorageException;

    /**
     * Destroys this storage instance.
     * The storage can not be used anymore after this call. All associated
     * persistence-related records or schemes are destroyed.
     *
     * @throws StorageException
     */
    void destroyStorage() throws StorageException;

    /**
     * Returns a copy of the summary scheme that is set in the storage instance,
     * or <code>null</code> if the instance has not been initialized.
     *
     * @return the summary object scheme in a virgin state
     */
    TaskSummary getScheme();

    /**
     * Returns the maximum depth of result storage; above this value, nodes 
     * may be pruned on storage.
     *
     * @see #FULL_DEPTH
     */
    int getDepthLimit();

    /**
     * Stores a result to this storage instance.
     * 
     * @throws StorageException
     */
    void store(SequenceResult result) throws StorageException;

    /**
     * Returns an iterator over all results in storage.
     * 
     * @param summaryDepth  the depth of each result summary
     * @return the iterator
     * @throws StorageException
     */
    StorageIterator listAll(int summaryDepth) throws StorageException;

    /**
     * Returns a iterator over results that have been started within the
     * given interval (inclusively).
     *
     * @param summaryDepth  the depth of each result summary
     * @return the iterator
     * @throws IllegalArgumentException  if beginDate &gt; endDate
     */
    StorageIterator listResults(int summaryDepth, long beginDate, long endDate)
            throws StorageException;
}
