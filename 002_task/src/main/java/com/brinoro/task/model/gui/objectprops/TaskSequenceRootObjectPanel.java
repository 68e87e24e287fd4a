/*
 * Shows a DistributionSummaryView for a TaskSequenceRootNode, plotting the distributions of its
 * distributor children. setObject decides whether the view is visible and, when it is, rebuilds
 * the plot through initDistributionSummary.
 */
package com.brinoro.task.model.gui.objectprops;

import com.brinoro.task.distribution.gui.DistributionSummaryView;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.TaskSequenceRootNode;

import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import se.pureit.swing.icons.StdIconFactory;
import se.pureit.util.i18n.I18N;

public class TaskSequenceRootObjectPanel extends AbstractObjectPanel {
  private DistributionSummaryView distributionView;
  private static Icon icon;

  static {
    icon = StdIconFactory.getIconFromCollection("Root", 2);
  }

  @Override
  protected JComponent initPropsPanel() {
    setHeader(getText("title"), icon);
    distributionView = new DistributionSummaryView();
    return distributionView;
  }

  private String getText(String key) {
    return I18N.getString(getClass(), (new StringBuilder()).append("taskSequenceRootPanel.")
        .append(key).toString());
  }

  /**
   * The view is shown once any child's distribution type is not "none". For children typed "none",
   * "none", the view is hidden. For "none" followed by another type, the scan stops at that second
   * child and the view is shown.
   */
  public void setObject(TaskSequenceRootNode node) {
    boolean shouldShow = false;
    // Show the summary if any child has a distribution other than "none"
    if (!node.isLeaf()) {
      Enumeration e = node.children();
      while (e.hasMoreElements()) {
        // This cast expects every child to be a TaskSequenceDistributorNode. The summary loop
        // below checks with instanceof instead.
        TaskSequenceDistributorNode distNode = (TaskSequenceDistributorNode) e.nextElement();
        if (!distNode.getDistributionInfo().getType().equals("none")) {
          shouldShow = true;
          break;
        }
      }
    }
    if (shouldShow) {
      initDistributionSummary(node);
      distributionView.setVisible(true);
    } else {
      distributionView.setVisible(false);
    }
  }

  /**
   * The view is reset before any distribution is added. Each distributor child contributes its
   * handlers and info, and the plot is drawn once, after all children have been added.
   */
  private void initDistributionSummary(TaskSequenceRootNode rootNode) {
    distributionView.resetDistribution();
    Enumeration e = rootNode.children();
    while (e.hasMoreElements()) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
      if (node instanceof TaskSequenceDistributorNode) {
        TaskSequenceDistributorNode distNode = (TaskSequenceDistributorNode) node;
        distributionView.addDistribution(distNode.getDistributionHandlers(),
            distNode.getDistributionInfo());
      }
    }
    distributionView.updatePlot();
  }
}
