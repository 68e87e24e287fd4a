package com.brinoro.task.result.storage;

import com.brinoro.task.result.SequenceResult;

/**
 * A modified Java iterator interface that throws one checked exception.
 *
 * @see java.util.Iterator
 */
public interface StorageIterator {

    /**
     * Closes this iterator's channel to storage.
     */
    void close();

    /**
     * Returns <code>true</code> if the iteration has more elements.
     *
     * @return <code>true</code> if the iterator has more elements
     * @throws StorageException if the read failed
     * @see #next()
     */
    boolean hasNext() throws StorageException;

    /**
     * Returns the next element in the iteration.
     *
     * @return the next element in the iteration
     * @exception StorageException if the read operation failed
     */
    SequenceResult next() throws StorageException;
}
