/*
 * Stand-in for the maker's tree table model of se.pureit.swing.treetable, which no registry serves:
 * a tree model whose nodes also have column values. Column 0 is the tree column.
 */
package se.pureit.swing.treetable;

import javax.swing.tree.TreeModel;

public interface TreeTableModel extends TreeModel {

    int getColumnCount();

    String getColumnName(int column);

    Class<?> getColumnClass(int column);

    /** The value of node in column; not asked for column 0, which shows the tree. */
    Object getValueAt(Object node, int column);
}
