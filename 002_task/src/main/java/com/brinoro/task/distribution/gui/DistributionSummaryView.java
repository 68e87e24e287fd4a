/*
 * Plots in one chart the sum of several distributions, each cut to its own start and stop time.
 * The state is built up between resets. sumFunction collects one clipped function per added
 * distribution, and xPoints holds the x values of all added distributions, merged in order, at
 * which the sum is sampled. Callers reset, add each distribution with addDistribution and then
 * call updatePlot. Only updatePlot hands the data to the chart.
 */
package com.brinoro.task.distribution.gui;

import com.ideit.jclass.chart.FunctionChartDataModel;
import com.ideit.math.Function;
import com.ideit.math.MultiplyFunction;
import com.ideit.math.StepFunction;
import com.ideit.math.SumFunction;
import com.klg.jclass.chart.JCAxis;
import com.klg.jclass.chart.JCAxisTitle;
import com.klg.jclass.chart.JCChart;
import com.klg.jclass.chart.JCChartArea;
import com.klg.jclass.chart.JCChartStyle;
import com.klg.jclass.chart.JCFillStyle;
import com.brinoro.task.distribution.DistributionHandler;
import com.brinoro.task.distribution.DistributionInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;

import se.pureit.util.i18n.I18N;

public class DistributionSummaryView extends JPanel {

    private JCChart chart;
    /**
     * Holds every clipped function added since the last reset.
     */
    private SumFunction sumFunction;
    /**
     * Sample points for the sum. They stay ascending as long as each handler's x series is
     * ascending, and duplicates are kept.
     */
    private double[] xPoints;
    private static final Color grayBg = new Color(229, 229, 229);

    /**
     * Create a new DistributionSummaryView
     */
    public DistributionSummaryView() {
        initGUI();
        resetDistribution();
    }

    /**
     * Reset the distribution
     */
    public void resetDistribution() {
        // Replacing both objects drops every distribution added so far. The chart keeps showing
        // the old data until updatePlot is called.
        sumFunction = new SumFunction();
        xPoints = new double[0];
    }

    /**
     * Add a distribution
     */
    public void addDistribution(DistributionHandler[] handlers, DistributionInfo distInfo) {
        for (int i = 0; i < handlers.length; i++) {
            // Each handler whose type equals distInfo's type is given distInfo and adds one term;
            // a null distInfo adds nothing.
            if (distInfo != null && distInfo.getType().equals(handlers[i].getType())) {
                handlers[i].setDistributionInfo(distInfo);
                // The function is taken after setDistributionInfo, so distInfo is already set on
                // the handler.
                Function fkn = handlers[i].getFunction();
                // Clip the function to the start/stop interval
                StepFunction stepFkn = new StepFunction(1.0, distInfo.getStartTime(), distInfo.getStopTime(), false, false);
                MultiplyFunction clipFkn = new MultiplyFunction(fkn, stepFkn);
                // Add to sum
                sumFunction.addFunction(clipFkn);

                // Modify the x points by adding start and stop points
                // for the interval where the clipped function will
                // be zero so that SumFunction can represent the
                // step correctly.
                double[] handlerPoints = handlers[i].getChartModel().getXSeries(0);
                // Two extra slots hold edge points. For handler points {0, 5, 10}, the steps below
                // give {0, 0.001, 5, 9.999, 10}: each end point stays, and a point 0.001 inside it
                // is added.
                double[] clipPoints = new double[handlerPoints.length + 2];

                System.arraycopy(handlerPoints, 0, clipPoints, 1, handlerPoints.length);
                clipPoints[0] = clipPoints[1];
                clipPoints[1] = clipPoints[1] + 0.001;
                clipPoints[clipPoints.length - 1] = clipPoints[clipPoints.length - 2];
                clipPoints[clipPoints.length - 2] = clipPoints[clipPoints.length - 2] - 0.001;

                // Merge the x points
                double[] newXPoints = new double[xPoints.length + clipPoints.length];
                int xix = 0;
                int cix = 0;
                for (int j = 0; j < newXPoints.length; j++) {
                    // Once one array is used up, the rest is copied from the other.
                    if (xix < xPoints.length) {
                        if (cix < clipPoints.length) {
                            if (xPoints[xix] <= clipPoints[cix]) {
                                newXPoints[j] = xPoints[xix++];
                            } else {
                                newXPoints[j] = clipPoints[cix++];
                            }
                        } else {
                            newXPoints[j] = xPoints[xix++];
                        }
                    } else {
                        newXPoints[j] = clipPoints[cix++];
                    }
                }

                xPoints = newXPoints;
            }
        }
    }

    /**
     * Update the plot
     */
    public void updatePlot() {
        // A new model is built on each call from the current sum and points, so later additions
        // show only after another call. Before any addition the model has no sample points.
        FunctionChartDataModel m = new FunctionChartDataModel(new Function[]{sumFunction}, xPoints);
        chart.getDataView(0).setDataSource(m);
    }

    /**
     * Build the summary view gui
     */
    private void initGUI() {
        setLayout(new BorderLayout());
        JPanel plotPanel = createPlotPanel();
        add("Center", plotPanel);
    }

    private JPanel createPlotPanel() {
        JPanel plotPanel = new JPanel();
        plotPanel.setLayout(new BorderLayout());
        // plot panel
        chart = new JCChart(8);
        chart.setBatched(true); // only repaint once
        // Same chart setup as the DistributionEditor plot, but with a fixed Helvetica font at 10
        // points.
        chart.setFont(new Font("Helvetica", Font.PLAIN, 10));
        chart.setForeground(Color.black);

        JCFillStyle fillStyle = JCFillStyle.makeDefault(chart);
        fillStyle.setPattern(7);
        JCChartStyle chartStyle = new JCChartStyle();
        chartStyle.setFillStyle(fillStyle);
        chart.getDataView(0).setChartStyle(0, chartStyle);

        JCChartArea chartArea = chart.getChartArea();
        chartArea.setFont(new Font("Helvetica", Font.PLAIN, 10));
        chartArea.setBackground(grayBg);
        chartArea.setOpaque(true);

        chartArea.setAxisBoundingBox(true);
        chartArea.setBorder(BorderFactory.createEtchedBorder());
        chartArea.setFastAction(true);

        JCAxis xaxis = chartArea.getXAxis(0);
        JCAxisTitle xTitle = new JCAxisTitle(getText("plot.xaxis"));
        xaxis.setTitle(xTitle);
        xaxis.setTimeUnit(1000L);
        xaxis.setPlacement(1);

        JCAxis yaxis = chartArea.getYAxis(0);
        yaxis.setGridVisible(true);
        yaxis.getGridStyle().getLineStyle().setColor(Color.gray);
        // Fix the y-axis minimum at 0
        yaxis.setMin(0.0);
        yaxis.setMinIsDefault(false);

        JCAxisTitle yTitle = new JCAxisTitle(getText("plot.yaxis"));
        yTitle.setRotation(3);
        yTitle.setPlacement(2);
        yaxis.setTitle(yTitle);

        chart.setBatched(false);
        plotPanel.add("Center", chart);
        return plotPanel;
    }

    private String getText(String s) {
        // Texts are looked up by key through I18N for this class.
        return I18N.getString(DistributionSummaryView.class, s);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Throwable {
        // Open window
        JFrame frame = new JFrame("Distribution Summary");

        // Add view
        DistributionSummaryView view = new DistributionSummaryView();
        frame.getContentPane().add(view);

        // Create handlers
        String[] types = DistributionHandler.listTypes();
        DistributionHandler[] handlers = new DistributionHandler[types.length];
        for (int i = 0; i < types.length; i++) {
            handlers[i] = DistributionHandler.createHandler(types[i]);
        }

        // Add all distributions to the view
        for (int i = 0; i < types.length; i++) {
            // Each call passes the whole handler array, so the info is matched back to the handler
            // of its own type.
            view.addDistribution(handlers, handlers[i].getDistributionInfo());
        }

        // Update the view
        view.updatePlot();

        // show the frame
        frame.pack();
        frame.setVisible(true);
    }
}
