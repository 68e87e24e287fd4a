/*
 * Stand-in for the maker's com.ideit.util.Queue, which no registry serves: a blocking FIFO
 * handed on to java.util.concurrent.
 */
package com.ideit.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Queue {

    private final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();

    public void enqueue(Object o) {
        queue.add(o);
    }

    /** The next element without waiting; null when the queue is empty. */
    public Object dequeue() {
        return queue.poll();
    }

    /** Waits at most timeout milliseconds; null when nothing arrived. */
    public Object dequeue(long timeout) {
        try {
            return queue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
