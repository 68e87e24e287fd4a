/*
 * Property panel that plots the distributions of the selected distributor nodes in one summary
 * view. The view is filled and shown only when at least one node has a distribution type other
 * than "none"; otherwise it is hidden. An empty selection also hides it.
 */
package com.brinoro.task.model.gui.objectprops;

import com.brinoro.task.distribution.gui.DistributionSummaryView;
import com.brinoro.task.model.TaskSequenceDistributorNode;

import javax.swing.Icon;
import javax.swing.JComponent;

import se.pureit.swing.icons.StdIconFactory;
import se.pureit.util.i18n.I18N;

public class DistributionSummaryPanel extends AbstractObjectPanel {

    private DistributionSummaryView distributionView;
    /**
     * A single icon is loaded once and shared by every instance.
     */
    private static Icon icon = StdIconFactory.getIconFromCollection("Scenario", 2);

    @Override
    protected JComponent initPropsPanel() {
        setHeader(
                I18N.getString(getClass(), "distributionSummaryPanel.title"),
                icon);

        distributionView = new DistributionSummaryView();

        return distributionView;
    }

    public void setObject(TaskSequenceDistributorNode[] selectedNodes) {

        // Only show if there is at least one distribution
        boolean shouldShow = false;
        for (TaskSequenceDistributorNode node : selectedNodes) {
            // A node whose type is null throws NullPointerException here.
            if (!node.getDistributionInfo().getType().equals("none")) {
                shouldShow = true;
                break;
            }
        }

        if (shouldShow) {
            // The view is reset first, so nodes from an earlier selection do not build up in the
            // plot.
            distributionView.resetDistribution();
            for (TaskSequenceDistributorNode node : selectedNodes) {
                distributionView.addDistribution(node.getDistributionHandlers(), node.getDistributionInfo());
            }
            distributionView.updatePlot();
            distributionView.setVisible(true);
        } else {
            distributionView.setVisible(false);
        }
    }
}
