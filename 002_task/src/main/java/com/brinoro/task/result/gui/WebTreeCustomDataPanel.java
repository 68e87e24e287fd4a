/*
 * Shows a WebTree from a task result as a tree table. A WebTreeTableAdapter supplies the table
 * columns, while the JTree inside the table draws the tree column. Until showCustomData runs, both
 * use a placeholder tree whose only node is "<empty>".
 */
package com.brinoro.task.result.gui;

import com.ideit.swing.web.WebTreeCellRenderer;
import com.ideit.web.WebTree;
import com.brinoro.task.result.BasicTaskResult;

import java.awt.BorderLayout;
import java.util.Enumeration;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import se.pureit.swing.table.MultiLineHeaderRenderer;
import se.pureit.swing.table.PureNumberCellRenderer;
import se.pureit.swing.treetable.PureTreeTable;

public class WebTreeCustomDataPanel extends CustomDataPanel {

	private PureTreeTable treeTable;
	private WebTreeTableAdapter model;
	
	public WebTreeCustomDataPanel() {
		TreeModel emptyModel = new DefaultTreeModel(new DefaultMutableTreeNode("<empty>"));
		model = new WebTreeTableAdapter(emptyModel);
		initGUI();
	}
	
	private void initGUI() {
		setLayout(new BorderLayout());

	    // The adapter is the table's model; column 0 takes width changes and grid lines are
	    // hidden.
	    treeTable = new PureTreeTable(model, true);
		treeTable.setResizeColumn(0);
		treeTable.setShowGrid(false);
		
		PureNumberCellRenderer.setPureNumberCellRenderer(treeTable, false);
		MultiLineHeaderRenderer renderer = new MultiLineHeaderRenderer();
    	// One shared multi-line renderer is set on every column header.
    	Enumeration e = treeTable.getColumnModel().getColumns();
    	while (e.hasMoreElements()) {
    		((TableColumn)e.nextElement()).setHeaderRenderer(renderer);
    	}
    	
		JTree tree = treeTable.getTree();
		tree.setCellRenderer(new WebTreeCellRenderer());
		tree.putClientProperty("JTree.lineStyle","Angled");
		JScrollPane scroll = new JScrollPane(treeTable);
		add(scroll,BorderLayout.CENTER);
	}
	
	public void showCustomData(BasicTaskResult result) {
		// The cast assumes a WebTree; the adapter and the JTree get the same tree so rows and
		// nodes stay aligned.
		WebTree treeModel = (WebTree)result.getCustomData();
		model.setTree(treeModel);
		treeTable.getTree().setModel(treeModel);
	}

	
	
}
