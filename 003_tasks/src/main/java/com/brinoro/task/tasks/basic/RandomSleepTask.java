/*
 * Sleeps the calling thread for a random number of milliseconds from minTime to maxTime. Both
 * start at 1000, which gives a fixed one-second sleep.
 */
package com.brinoro.task.tasks.basic;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.runtime.SleepOp;

public final class RandomSleepTask implements Task, SleepOp {

    private Integer minTime = 1000;
    private Integer maxTime = 1000;

    /**
     * Sleeps for a random time between minTime and maxTime.
     */
    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException {
        // An interrupt ends the sleep early and is swallowed, so execute still returns normally.
        try {
            Thread.sleep(getSleepTime().intValue());
        } catch (InterruptedException ex) {
            // well, what to do?
        }
    }

    public void setMinTime(Integer milliseconds) {
        minTime = milliseconds;
    }
    public Integer getMinTime() {
        return minTime;
    }

    public void setMaxTime(Integer milliseconds) {
        maxTime = milliseconds;
    }
    public Integer getMaxTime() {
        return maxTime;
    }

    /**
     * Adds a rounded random offset to minTime. With minTime 1000 and maxTime 2000, the offset plus
     * 0.5, truncated, is 0 to 1000, giving 1000 to 2000 ms.
     */
    public Integer getSleepTime() {
        // time to sleep is randomized between minTime and maxTime
        return Integer.valueOf(minTime.intValue() + (int) (Math.random() * (float) (maxTime.intValue() - minTime.intValue()) + 0.5));
    }
}
