/*
 * Gives a tree table a four-column view of a WebTree: resources, MIME type, size and fetch status.
 * Until setTree is called, the tree calls go to the TreeModel given at construction, and every
 * cell value is null. The registered listeners are kept in a list, so setTree can move them from
 * the old model to the tree. It then tells them the whole structure changed.
 */
package com.brinoro.task.result.gui;

import com.ideit.web.Resource;
import com.ideit.web.ResourceHttpMetaData;
import com.ideit.web.WebTree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import se.pureit.swing.treetable.TreeTableModel;

/**
 * Tree table model over a WebTree: the tree column shows the resources, the other columns their MIME
 * type, size and fetch status. Until a WebTree is set it shows the tree model it was made with.
 */
public class WebTreeTableAdapter implements TreeTableModel {

	/**
	 * The newline in the size header splits it over two lines.
	 */
	private static final String[] COLUMNS = { "Resource", "Type", "Size\n(bytes)", "Status" };
	/**
	 * Indexed by the resource's state number.
	 */
	private static final String[] STATES = { "new", "loading", "ok", "failed" };

	private TreeModel model;
	private WebTree tree;
	/**
	 * A copy of the listeners registered on the current model, kept so they can be moved when that
	 * model is replaced.
	 */
	private final List<TreeModelListener> listeners = new ArrayList<TreeModelListener>();

	public WebTreeTableAdapter(TreeModel model) {
		this.model = model;
	}

	public void setTree(WebTree tree) {
		this.tree = tree;
		for (TreeModelListener l : listeners) {
			model.removeTreeModelListener(l);
			// Each listener leaves the old model before joining the tree, so it gets events from
			// only one source.
			tree.addTreeModelListener(l);
		}
		this.model = tree;
		Object root = model.getRoot();
		// The event carries the new root as its path, or no path when the tree has no root.
		TreeModelEvent event = new TreeModelEvent(this, root == null ? null : new Object[] { root });
		for (TreeModelListener l : listeners) {
			l.treeStructureChanged(event);
		}
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	public Class<?> getColumnClass(int column) {
		// Sizes are Long so the table can treat them as numbers; every other column is text.
		return column == 2 ? Long.class : String.class;
	}

	public Object getValueAt(Object node, int column) {
		// No values are shown before a tree is set.
		if (tree == null) {
			return null;
		}
		Resource resource = tree.getResource(node);
		switch (column) {
		case 1:
			return resource.getMimeType();
		case 2:
			long size = resource.getMetaData().getContentLength();
			// A negative content length becomes null, which leaves the cell blank.
			return size < 0 ? null : Long.valueOf(size);
		default:
			ResourceHttpMetaData http = resource.getHttpMetaData();
			int code = http == null ? -1 : http.getHttpResponseCode();
			// Column 3 and any other column index end up here. With no HTTP metadata the code is
			// -1 and no bracket is added; state 2 with code 200 gives "ok [200]".
			return STATES[resource.getState()] + (code == -1 ? "" : " [" + code + "]");
		}
	}

	public Object getRoot() {
		return model.getRoot();
	}

	public Object getChild(Object parent, int index) {
		return model.getChild(parent, index);
	}

	public int getChildCount(Object parent) {
		return model.getChildCount(parent);
	}

	public boolean isLeaf(Object node) {
		return model.isLeaf(node);
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
		model.valueForPathChanged(path, newValue);
	}

	public int getIndexOfChild(Object parent, Object child) {
		return model.getIndexOfChild(parent, child);
	}

	public void addTreeModelListener(TreeModelListener l) {
		// The listener is recorded as well as added to the current model, so a later setTree can
		// move it.
		listeners.add(l);
		model.addTreeModelListener(l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(l);
		model.removeTreeModelListener(l);
	}
}
