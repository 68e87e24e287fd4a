/*
 * Drives the IP pool tasks through ScenarioRun. An init task fills a named pool from
 * comma-separated ranges minus addresses matching an exclude regex, a get task stores a taken
 * address in a variable, and a return task puts one back. The tests check the order in which
 * addresses come out, where a returned address rejoins it, and that bad input, an empty pool, an
 * unknown pool or a short wait fails.
 */
package com.brinoro.task.tasks.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinoro.task.tasks.ScenarioRun;

import org.junit.Test;

/** Hands out and takes back IP addresses of a range; a bad range and an empty pool fail. */
public class PoolTasksTest {

    private static final String P = "com.brinoro.task.tasks.pool.";

    @Test
    public void poolTasks() throws Exception {
        // The exclude regex removes every 10.1.3.x address, leaving only the /30 block. The gets
        // yield .1 and .2; after .1 is returned the next get gives .3, so a returned address
        // queues behind the rest, and the last get takes .1 again.
        ScenarioRun run = new ScenarioRun()
                .task(P + "IPPoolInitTask", "poolName", "ips", "range", "10.1.2.0/30,10.1.3.*", "exclude", "10\\.1\\.3\\..*")
                .task(P + "PoolGetTask", "poolName", "ips", "variableName", "ip1")
                .task(P + "PoolGetTask", "poolName", "ips", "variableName", "ip2")
                .task(P + "PoolReturnTask", "poolName", "ips", "variableName", "ip1")
                .task(P + "PoolGetTask", "poolName", "ips", "variableName", "ip3")
                .task(P + "PoolGetTask", "poolName", "ips", "variableName", "ip1")
                .task(P + "IPPoolInitTask", "poolName", "bad", "range", "10.0.0.1-10.0.0.2-10.0.0.3")
                .task(P + "IPPoolInitTask", "poolName", "none", "range", "10.0.0.1-10.0.0.4", "exclude", "10\\..*")
                .task(P + "PoolGetTask", "poolName", "nosuch", "variableName", "x")
                .run();
        for (int i = 0; i < 6; i++) {
            assertEquals(ScenarioRun.log(), 1, run.status(i));
        }
        assertEquals("10.1.2.2", run.variable("ip2"));
        assertEquals("10.1.2.3", run.variable("ip3"));
        assertEquals("10.1.2.1", run.variable("ip1"));
        for (int i = 6; i < 9; i++) {
            assertEquals(3, run.status(i));
        }
    }

    /**
     * A pool whose first init had a bad range is filled by a later init with a good one; taking from
     * the emptied pool with a short timeout fails with the pool's timeout error.
     */
    @Test
    public void retriedInitAndShortTimeout() throws Exception {
        // The first init fails on a two-dash range, and a second init of the same name fills the
        // pool with one address. The first get takes that address, and the second, waiting only
        // 50, must report the pool's timeout.
        ScenarioRun run = new ScenarioRun()
                .task(P + "IPPoolInitTask", "poolName", "ips", "range", "127.0.0.1-127.0.0.2-127.0.0.3")
                .task(P + "IPPoolInitTask", "poolName", "ips", "range", "127.0.0.1")
                .task(P + "PoolGetTask", "poolName", "ips", "variableName", "ip", "Timeout", "1000")
                .task(P + "PoolGetTask", "poolName", "ips", "variableName", "ip2", "Timeout", "50")
                .run();
        assertEquals(3, run.status(0));
        assertEquals(ScenarioRun.log(), 1, run.status(1));
        assertEquals(ScenarioRun.log(), 1, run.status(2));
        assertEquals("127.0.0.1", run.variable("ip"));
        assertEquals(3, run.status(3));
        assertTrue(run.result(3).getExecutionError().getErrorMessage(),
                run.result(3).getExecutionError().getErrorMessage().contains("Timeout waiting"));
    }
}
