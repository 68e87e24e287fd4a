/*
 * Each test makes a handler with createHandler by type name and gives it a DistributionInfo
 * holding start, stop, instances, points and a parameter table. It then compares the cumulative
 * counts from getInstancesAt with the sums worked out by hand in the comments. One test checks how
 * setDistributionInfo clamps values that are out of range. The last restores each type's info from
 * text parameters the way a scenario file is read.
 */
package com.brinoro.task.distribution;

import static org.junit.Assert.assertEquals;

import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.Test;

/**
 * Starts over time of every distribution type, worked out by hand, and the range checks of the
 * handlers.
 */
public class DistributionHandlerTest {

    private static Distribution distribution(String type, int start, int stop, int instances,
                                             int points, String... params) {
        // params are name/value pairs put into a raw Hashtable, the form DistributionInfo takes.
        Hashtable table = new Hashtable();
        for (int i = 0; i < params.length; i += 2)
            table.put(params[i], params[i + 1]);
        DistributionHandler handler = DistributionHandler.createHandler(type);
        handler.setDistributionInfo(new DistributionInfo(type, start, stop, instances, points, table));
        return handler.getDistribution();
    }

    private static void assertStarts(Distribution d, int[] times, int[] started) {
        // getInstancesAt gives how many instances have started by the given second, not how many
        // start in it.
        for (int i = 0; i < times.length; i++)
            assertEquals("started at " + times[i], started[i], d.getInstancesAt(times[i]));
    }

    @Test
    public void none() {
        // Start and stop are forced to 0 and 1: all 5 have started at second 1
        Distribution d = distribution("none", 7, 30, 5, 4);
        assertEquals(0, d.getStartTime());
        assertEquals(1, d.getStopTime());
        // None have started at second 0 and all 5 have started at second 1.
        assertStarts(d, new int[] {0, 1, 5}, new int[] {0, 5, 5});
    }

    @Test
    public void linear() {
        // Rate 2/s at 10 to 8/s at 70: k = 0.1, area (2+8)/2*60 = 300; by 40: 2*30 + 0.1*30^2/2 = 105
        Distribution d = distribution("linear", 10, 70, 0, 2,
                                      LinearHandler.Y0, "2", LinearHandler.Y1, "8");
        // With instances given as 0, the total of 300 comes from the rates alone.
        assertEquals(300, d.getInstances());
        // At second 80, past the stop time, the count stays at the full 300.
        assertStarts(d, new int[] {10, 40, 70, 80}, new int[] {0, 105, 300, 300});
    }

    @Test
    public void normal() {
        // 95 % within 30 +- 20: sigma = 20/1.96; [0, 10] holds 2.5 % less the tail below 0
        // (0.16 %), rescaled by the 99.67 % inside [0, 60]: 2.34 of 100
        Distribution d = distribution("normal", 0, 60, 100, 32, NormalHandler.MEAN, "30",
                                      NormalHandler.RANGE, "20", NormalHandler.PERCENT, "95");
        // 50 of 100 have started at the mean, 30. Second 50 mirrors second 10, giving 100 - 2 =
        // 98, and past the stop time all 100 have started.
        assertStarts(d, new int[] {0, 10, 30, 50, 61}, new int[] {0, 2, 50, 98, 100});
    }

    @Test
    public void burst() {
        // The stop time is always start + 1: all 7 have started at 21
        Distribution d = distribution("burst", 20, 50, 7, 4);
        assertEquals(21, d.getStopTime());
        // Nothing has started at second 19, before the start, or at second 20, the start itself.
        // All 7 have started by 21.
        assertStarts(d, new int[] {19, 20, 21, 30}, new int[] {0, 0, 7, 7});
    }

    @Test
    public void step() {
        // Rates 1, 3, 5 per second in steps of 10 s: 10 + 30 + 50 = 90; by 15: 10 + 5*3 = 25
        Distribution d = distribution("step", 0, 30, 0, 2,
                                      StepHandler.Y0, "1", StepHandler.LEN, "10", StepHandler.INC, "2");
        assertEquals(90, d.getInstances());
        // The first 10-second step at rate 1 gives 10 by second 10.
        assertStarts(d, new int[] {10, 15, 30}, new int[] {10, 25, 90});
    }

    @Test
    public void quadratic() {
        // 90 over 30 s: rate x^2/100, so by 20: 20^3/300 = 26.7
        Distribution d = distribution("quadratic", 0, 30, 90, 16);
        // The total of 90 is the integral of x^2/100 from 0 to 30, which is 27000/300. By second
        // 20 the count is 26.7, rounded to 27.
        assertEquals(90, d.getCalculatedInstances());
        assertStarts(d, new int[] {20, 30}, new int[] {27, 90});
    }

    @Test
    public void outOfRangeParametersAreClamped() {
        DistributionHandler q = DistributionHandler.createHandler("quadratic");
        // A null table is allowed. Start -5 becomes 0, stop -9 becomes 1, instances -3 becomes 0,
        // and points 2 is raised to 8.
        q.setDistributionInfo(new DistributionInfo("quadratic", -5, -9, -3, 2, null));
        DistributionInfo di = q.getDistributionInfo();
        assertEquals("0 1 0 8", di.getStartTime() + " " + di.getStopTime() + " "
                     + di.getInstances() + " " + di.getPoints());

        DistributionHandler n = DistributionHandler.createHandler("normal");
        Hashtable p = new Hashtable();
        p.put(NormalHandler.MEAN, "90");
        p.put(NormalHandler.RANGE, "20");
        p.put(NormalHandler.PERCENT, "100");
        // The mean of 90 lies past the stop time and is pulled to 60. Percent 100 becomes 99. The
        // minimum number of points for normal is 16, not the 8 of quadratic.
        n.setDistributionInfo(new DistributionInfo("normal", 0, 60, 100, 4, p));
        di = n.getDistributionInfo();
        assertEquals("60 99 16", di.getParam(NormalHandler.MEAN) + " "
                     + di.getParam(NormalHandler.PERCENT) + " " + di.getPoints());
        // The mean sits at the stop time, so half of the curve is rescaled into the window
        assertEquals(100, n.getDistribution().getInstancesAt(60));

        DistributionHandler s = DistributionHandler.createHandler("step");
        p = new Hashtable();
        p.put(StepHandler.Y0, "-4");
        p.put(StepHandler.LEN, "0");
        p.put(StepHandler.INC, "1");
        // Y0 -4 is raised to 0 and LEN 0 to 1, so the three 1-second steps have rates 0, 1 and 2,
        // which sum to 3. The chart gets 6 x values for them.
        s.setDistributionInfo(new DistributionInfo("step", 0, 3, 0, 2, p));
        // Rates 0, 1, 2 in steps of 1 s
        assertEquals(3, s.getDistributionInfo().getInstances());
        assertEquals(6, s.getChartModel().getXSeries(0).length);

        DistributionHandler l = DistributionHandler.createHandler("linear");
        p = new Hashtable();
        p.put(LinearHandler.Y0, "-1");
        p.put(LinearHandler.Y1, "4");
        l.setDistributionInfo(new DistributionInfo("linear", 0, 10, 0, 2, p));
        // Y0 -1 is raised to 0, so the rate rises from 0 to 4 over 10 s: (0 + 4) / 2 * 10 = 20.
        assertEquals(20, l.getDistributionInfo().getInstances());

        // An unknown type name gives null rather than throwing.
        assertEquals(null, DistributionHandler.createHandler("unknown"));
    }

    @Test
    public void infoKeptAndRestoredAsTheModelStoresIt() {
        String[] types = DistributionHandler.listTypes();
        // The types and their order are fixed.
        assertEquals("none linear normal burst step quadratic", String.join(" ", types));
        for (String type : types) {
            DistributionHandler handler = DistributionHandler.createHandler(type);
            // The handler's default info is cloned, its start is moved to 5, and it is set back,
            // so every type is checked with a start that is not zero.
            DistributionInfo kept = (DistributionInfo) handler.getDistributionInfo().clone();
            kept.setStartTime(5);
            handler.setDistributionInfo(kept);
            // Written as the scenario file does (type and text of every param), read back the same way
            DistributionInfo read = new DistributionInfo(kept.getType(), 0, 0, 0, 0, null);
            Hashtable params = kept.getParams();
            for (Enumeration e = params.keys(); e.hasMoreElements(); ) {
                String key = (String) e.nextElement();
                // Each value is written and read back as trimmed text.
                read.setParam(key, params.get(key).toString().trim());
            }
            DistributionHandler restored = DistributionHandler.createHandler(read.getType());
            restored.setDistributionInfo(read);
            Distribution d1 = handler.getDistribution(), d2 = restored.getDistribution();
            assertEquals(type, d1.getStopTime(), d2.getStopTime());
            // Every whole second is compared, up to one past the stop time.
            for (int t = 0; t <= d1.getStopTime() + 1; t++)
                assertEquals(type + " at " + t, d1.getInstancesAt(t), d2.getInstancesAt(t));
        }
        // Infinite instances of "none" are stored as the infinite text
        DistributionInfo none = new DistributionInfo("none", 0, 1, 1, 4, null);
        none.setParam(DistributionInfo.INSTANCES, DistributionHandler.getInfiniteString());
        // The infinite text is read back as Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, none.getInstances());
    }
}
