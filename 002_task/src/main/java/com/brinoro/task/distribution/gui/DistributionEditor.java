/*
 * Lets the user pick a distribution type from a combo box, edit its parameters and see a chart of
 * it. First, one DistributionHandler is created per type from DistributionHandler.listTypes. Then
 * one ConfigurePanel per handler goes into a CardLayout whose card names are the handler indices.
 * This way the combo index, the handlers array and the confPanels array all line up. Choosing a
 * type shows its card, redraws the chart from that handler's chart model and notifies the optional
 * ObjectPropsCallback; edits in a configure panel also redraw and notify.
 */
package com.brinoro.task.distribution.gui;

import com.ideit.jclass.chart.FunctionChartDataModel;
import com.klg.jclass.chart.JCAxis;
import com.klg.jclass.chart.JCAxisTitle;
import com.klg.jclass.chart.JCChart;
import com.klg.jclass.chart.JCChartArea;
import com.klg.jclass.chart.JCChartStyle;
import com.klg.jclass.chart.JCFillStyle;
import com.brinoro.task.distribution.DistributionHandler;
import com.brinoro.task.distribution.DistributionInfo;
import com.brinoro.task.model.gui.objectprops.ObjectPropsCallback;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import se.pureit.swing.layout.AlignLayout;
import se.pureit.util.i18n.I18N;

public class DistributionEditor extends JPanel {

    // Components
    JPanel plotPanel;
    /**
     * Its first data view shows the chart model of the selected handler.
     */
    private JCChart chart;
    private JComboBox functionCombo;
    /**
     * Card names are the handler indices as text, set in createCardsPanel and used by
     * showSelectedConfigPanel.
     */
    private CardLayout cards;
    private JPanel cardsPanel;
    // Data
    private DistributionHandler[] handlers;
    private ConfigurePanel confPanels[];
    /**
     * Optional; notifyCallback skips it while it is null.
     */
    ObjectPropsCallback callback;
    private static final Color grayBg = new Color(229, 229, 229);

    /**
     * Create a DistributionEditor
     */
    public DistributionEditor() {
        // Create distribution handlers with their default values
        createDefaultHandlers();
        // Create GUI
        initGUI();
    }

    /**
     * Set a callback for actions
     *
     * @param cb Callback object
     */
    public void setCallback(ObjectPropsCallback cb) {
        this.callback = cb;
    }

    /**
     * Notify callback
     */
    private void notifyCallback() {
        if (callback != null) {
            callback.propsAction(this);
        }
    }

    /**
     * Set distribution handlers
     *
     * @param handlers Distribution handlers
     */
    public void setDistributionHandlers(DistributionHandler[] handlers) {
        // Handlers are bound to the existing panels by position, so the array may hold at most as
        // many handlers as there are panels. The combo's items and the panels' field layouts built
        // at construction are left as they are.
        this.handlers = handlers;
        for (int i = 0; i < handlers.length; i++) {
            confPanels[i].setHandler(handlers[i]);
        }
    }

    /**
     * Get current distribution
     *
     * @return Current distribution
     */
    public DistributionInfo getDistributionInfo() {
        // Return the selected handler's info
        return handlers[functionCombo.getSelectedIndex()].getDistributionInfo();
    }

    /**
     * Set current distribution
     *
     * @param distInfo Used to update the values in the edit fields
     */
    public void setDistributionInfo(DistributionInfo distInfo) {
        // getIndexOf falls back to index 0 when distInfo is null or no handler has its type, so
        // such info is handed to the first handler.
        int index = getIndexOf(distInfo);
        handlers[index].setDistributionInfo(distInfo);
        // Show the handler's values
        confPanels[index].displayValues();
        // The index is selected last, so if the combo listener fires it shows the card and plots a
        // handler that already holds the new values.
        functionCombo.setSelectedIndex(index);
    }

    /**
     * Apply values
     */
    public void applyValues() {
        // Only the panel of the selected type writes its fields back; the other handlers keep
        // their values.
        confPanels[functionCombo.getSelectedIndex()].applyValues();
    }

    /**
     * Build the distribution editor gui
     */
    private void initGUI() {
        // The plot panel must exist before updatePlot runs at the end. createControlPanel builds
        // the combo that updatePlot reads.
        setLayout(new BorderLayout());

        plotPanel = createPlotPanel();
        add("Center", plotPanel);

        JPanel controlPanel = createControlPanel();
        add("West", controlPanel);

        // init the chart
        updatePlot();
    }

    /**
     * The local plotPanel shadows the field; initGUI stores the returned panel in the field.
     */
    private JPanel createPlotPanel() {
        JPanel plotPanel = new JPanel();
        plotPanel.setLayout(new BorderLayout());
        // plot panel
        chart = new JCChart(8);
        chart.setBatched(true); // only repaint once
        // Chart text uses the look-and-feel label font family at 10 points.
        Font labelFont = UIManager.getFont("Label.font");
        chart.setFont(new Font(labelFont.getFamily(), Font.PLAIN, 10));
        chart.setForeground(Color.black);

        // Series 0 of the first data view is drawn with this fill style.
        JCFillStyle fillStyle = JCFillStyle.makeDefault(chart);
        fillStyle.setPattern(7);
        JCChartStyle chartStyle = new JCChartStyle();
        chartStyle.setFillStyle(fillStyle);
        chart.getDataView(0).setChartStyle(0, chartStyle);

        JCChartArea chartArea = chart.getChartArea();
        chartArea.setFont(new Font(labelFont.getFamily(), Font.PLAIN, 10));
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

    /**
     * Create control panel
     */
    private JPanel createControlPanel() {
        // Panel
        JPanel controlPanel = new JPanel(new BorderLayout());

        // Function panel
        JPanel comboPanel = new JPanel(new AlignLayout());
        JLabel label = new JLabel(getText("control.label.function") + ":", JLabel.RIGHT);
        label.setToolTipText(getText("control.tip.function"));
        comboPanel.add(label);
        // The cards panel is built before the combo. The combo gets the handlers array as items
        // and lists each handler by its string form.
        cardsPanel = createCardsPanel();
        // Create function combo
        functionCombo = new JComboBox(handlers);
        // On each combo action, the card, the chart and the callback are brought up to the new
        // selection, in that order.
        functionCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showSelectedConfigPanel();
                updatePlot();
                notifyCallback();
            }
        });

        JPanel tmp = new JPanel(new BorderLayout());
        tmp.add("West", functionCombo);
        comboPanel.add(tmp);

        // Add to control panel
        controlPanel.add("North", comboPanel);
        controlPanel.add("Center", cardsPanel);
        return controlPanel;
    }

    /**
     * Create default distribution handlers
     */
    private void createDefaultHandlers() {
        // Handlers are created in listTypes order, and this order fixes every index used by the
        // combo and the panels.
        String[] types = DistributionHandler.listTypes();
        handlers = new DistributionHandler[types.length];
        for (int i = 0; i < types.length; i++) {
            handlers[i] = DistributionHandler.createHandler(types[i]);
        }
    }

    /**
     * Create conf panels
     */
    private JPanel createCardsPanel() {
        cards = new CardLayout();
        JPanel panel = new JPanel(cards);
        confPanels = new ConfigurePanel[handlers.length];
        for (int i = 0; i < handlers.length; i++) {
            confPanels[i] = new ConfigurePanel(handlers[i]);
            // updatePlot reads the combo's selection, which is the handler of the visible card,
            // and then the callback is told.
            confPanels[i].addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    updatePlot();
                    notifyCallback();
                }
            });
            // The card name is the index as text, e.g. "0" for the first handler, which matches
            // showSelectedConfigPanel.
            panel.add(i + "", confPanels[i]);
        }
        return panel;
    }

    /**
     * Show selected config panel
     */
    private void showSelectedConfigPanel() {
        cards.show(cardsPanel, functionCombo.getSelectedIndex() + "");
    }

    /**
     * Update the plot
     */
    private void updatePlot() {
        DistributionHandler dh = handlers[functionCombo.getSelectedIndex()];
        // The type "none" hides the chart. Any other type feeds that handler's chart model to the
        // data view, replacing its previous source.
        if (!dh.getType().equals("none")) {
            FunctionChartDataModel m = dh.getChartModel();
            chart.getDataView(0).setDataSource(m);
            plotPanel.setVisible(true);
        } else {
            plotPanel.setVisible(false);
        }
    }

    /**
     * Get index of distribution info
     */
    private int getIndexOf(DistributionInfo distInfo) {
        // Returns the first handler whose type equals distInfo's type; a null distInfo or no match
        // gives 0.
        for (int i = 0; i < handlers.length; i++) {
            if (distInfo != null) {
                if (distInfo.getType().equals(handlers[i].getType())) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Get I18N text
     *
     * @param s Message
     * @return s translated according to locale
     */
    private String getText(String s) {
        // Texts are looked up by key through I18N for this class.
        return I18N.getString(DistributionEditor.class, s);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Throwable {
        int j = 0;
        for (int i = 1; i < 5; i++) {
            // Demo setup: sets brinoro.numlist.0..3 to 2, 4, 6, 8 and .4 to "Infinite" before any
            // editor is built.
            System.setProperty("brinoro.numlist." + j, "" + (i * 2));
            j++;
        }
        System.setProperty("brinoro.numlist.4", "Infinite");
        // Open window
        JFrame frame = new JFrame("Distribution Editor");
        frame.getContentPane().add(new DistributionEditor());
        frame.pack();
        frame.setVisible(true);
    }
}
