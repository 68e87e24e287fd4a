package com.brinoro.task.model.gui.tasktype;

import com.brinoro.task.model.AbstractInfoNode;

import java.util.EventListener;

/**
 * Callback for selection and double click events on nodes in the task types tree.
 */
public interface TaskTypesPanelCallback extends EventListener {
  /**
   * Called when the selection in the tree changes, with the newly selected node.
   */
  void nodeSelected(AbstractInfoNode node);

  /**
   * Called when a node is double-clicked.
   */
  void nodeDoubleClicked(AbstractInfoNode node);
}
