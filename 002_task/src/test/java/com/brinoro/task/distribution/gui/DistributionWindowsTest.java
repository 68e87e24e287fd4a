/*
 * Runs the main methods of DistributionEditor and DistributionSummaryView, finds their frames by
 * title and each frame's JCChart by a depth-first search. On the event thread it checks that the
 * charts show and that they paint, by counting pixels in the first series' fill colour. The test
 * is skipped through Assume without a display, and close disposes every frame after each test.
 */
package com.brinoro.task.distribution.gui;

import static org.junit.Assert.*;

import com.brinoro.task.distribution.DistributionHandler;
import com.klg.jclass.chart.JCChart;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * The mains of the distribution views open their windows, whose charts draw the distributions.
 * Needs a display (xvfb-run); skipped without one.
 */
public class DistributionWindowsTest {

    /**
     * The search is depth-first and gives the first component of that class, or null if there is
     * none.
     */
    private static <T> T find(Container c, Class<T> cls) {
        for (Component child : c.getComponents()) {
            if (cls.isInstance(child))
                return cls.cast(child);
            T t = child instanceof Container ? find((Container) child, cls) : null;
            if (t != null)
                return t;
        }
        return null;
    }

    private static Frame frame(String title) {
        // Only showing frames with exactly this title count; otherwise the test fails with an
        // AssertionError.
        for (Frame f : Frame.getFrames())
            if (f.isShowing() && title.equals(f.getTitle()))
                return f;
        throw new AssertionError("no window " + title);
    }

    /** Pixels of the chart area painted in the fill colour of the chart's first series. */
    private static int filled(JCChart chart) {
        // The chart area is painted into an offscreen image the size of the chart. Pixels that
        // equal the fill colour exactly are counted, so a count above 1000 means a filled series
        // was drawn.
        BufferedImage img = new BufferedImage(chart.getWidth(), chart.getHeight(), BufferedImage.TYPE_INT_RGB);
        chart.getChartArea().paint(img.getGraphics());
        int rgb = chart.getDataView(0).getChartStyle(0).getFillStyle().getColor().getRGB(), n = 0;
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++)
                if (img.getRGB(x, y) == rgb)
                    n++;
        return n;
    }

    @After
    public void close() {
        // Disposes every frame in the JVM, not only the two this test opened.
        for (Frame f : Frame.getFrames())
            f.dispose();
    }

    @Test
    public void mainsOpenWindowsWithCharts() throws Throwable {
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        DistributionEditor.main(new String[0]);
        DistributionSummaryView.main(new String[0]);
        // The checks run on the event thread after the windows' queued events. Any assertion
        // failure comes back wrapped in an InvocationTargetException, which is why the test throws
        // Throwable.
        SwingUtilities.invokeAndWait(() -> {
            // the editor opens on "none", which has no chart; another type is drawn at once
            Frame editor = frame("Distribution Editor");
            JCChart chart = find(editor, JCChart.class);
            assertFalse(chart.isShowing());
            // The combo index is taken from listTypes, so this relies on the combo listing the
            // types in that order.
            find(editor, JComboBox.class).setSelectedIndex(Arrays.asList(DistributionHandler.listTypes()).indexOf("linear"));
            // pack and validate lay out the newly shown chart before it is checked and painted.
            editor.pack();
            editor.validate();
            assertTrue(chart.isShowing());
            assertTrue(filled(chart) > 1000);

            JCChart sum = find(frame("Distribution Summary"), JCChart.class);
            // The summary chart draws a single series.
            assertEquals(1, sum.getDataView(0).getDataSource().getNumSeries());
            assertTrue(filled(sum) > 1000);
        });
    }
}
