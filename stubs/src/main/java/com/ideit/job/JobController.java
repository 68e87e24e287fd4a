/*
 * Stand-in for the maker's com.ideit.job JobController, which no registry serves: runs one job in a
 * thread of its own at the given priority, and lets its owner wait for it or abort it.
 */
package com.ideit.job;

public class JobController {

    private final Thread thread;

    public JobController(Runnable job, int priority) {
        thread = new Thread(job, "job");
        thread.setPriority(priority);
        thread.setDaemon(true);
    }

    public void start() {
        thread.start();
    }

    public void join() throws InterruptedException {
        thread.join();
    }

    /** Interrupts the job; it stops at its next wait. */
    public void abort() {
        thread.interrupt();
    }
}
