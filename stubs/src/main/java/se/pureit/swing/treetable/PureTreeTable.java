/*
 * Stand-in for the maker's se.pureit.swing.treetable PureTreeTable, which no registry serves: a
 * table whose first column is a tree (getTree()) and whose rows are the tree's visible rows; the
 * other columns show the TreeTableModel's values of each row's node. Clicks in the first column go
 * to the tree, so its handles expand and collapse the rows.
 */
package se.pureit.swing.treetable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import se.pureit.swing.table.FitTable;

public class PureTreeTable extends FitTable {

    private final TreeRenderer tree;

    public PureTreeTable(final TreeTableModel model, boolean rootVisible) {
        super(null);
        tree = new TreeRenderer(model);
        tree.setRootVisible(rootVisible);
        tree.setShowsRootHandles(true);
        tree.setRowHeight(getRowHeight());
        final AbstractTableModel rows = new AbstractTableModel() {
            public int getRowCount() {
                return tree.getRowCount();
            }

            public int getColumnCount() {
                return model.getColumnCount();
            }

            public String getColumnName(int column) {
                return model.getColumnName(column);
            }

            public Class<?> getColumnClass(int column) {
                return model.getColumnClass(column);
            }

            public Object getValueAt(int row, int column) {
                TreePath path = tree.getPathForRow(row);
                return path == null || column == 0 ? null : model.getValueAt(path.getLastPathComponent(), column);
            }
        };
        setModel(rows);
        new RowsListener(rows);
        getSelectionModel().addListSelectionListener(e -> tree.setSelectionRows(getSelectedRows()));
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                int column = columnAtPoint(e.getPoint());
                if (column >= 0 && convertColumnIndexToModel(column) == 0) {
                    Rectangle cell = getCellRect(0, column, true);
                    tree.dispatchEvent(new MouseEvent(tree, e.getID(), e.getWhen(), e.getModifiersEx(),
                            e.getX() - cell.x, e.getY(), e.getClickCount(), false, e.getButton()));
                }
            }
        });
    }

    public JTree getTree() {
        return tree;
    }

    public TableCellRenderer getCellRenderer(int row, int column) {
        return convertColumnIndexToModel(column) == 0 ? tree : super.getCellRenderer(row, column);
    }

    /** Paints one row of the whole tree as the cell of the first column. */
    private class TreeRenderer extends JTree implements TableCellRenderer {
        private int visibleRow;

        TreeRenderer(TreeModel model) {
            super(model);
        }

        public void setBounds(int x, int y, int w, int h) {
            super.setBounds(x, 0, w, PureTreeTable.this.getHeight());
        }

        public void paint(Graphics g) {
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            visibleRow = row;
            return this;
        }
    }

    /** Tells the table when the tree's rows change: by expansion, by model events or by a new model. */
    private class RowsListener implements TreeExpansionListener, TreeModelListener, PropertyChangeListener {
        private final AbstractTableModel rows;

        RowsListener(AbstractTableModel rows) {
            this.rows = rows;
            tree.addTreeExpansionListener(this);
            tree.getModel().addTreeModelListener(this);
            tree.addPropertyChangeListener(JTree.TREE_MODEL_PROPERTY, this);
        }

        private void changed() {
            // Later, so the tree has updated its rows first.
            SwingUtilities.invokeLater(rows::fireTableDataChanged);
        }

        public void propertyChange(PropertyChangeEvent e) {
            if (e.getOldValue() != null) {
                ((TreeModel) e.getOldValue()).removeTreeModelListener(this);
            }
            if (e.getNewValue() != null) {
                ((TreeModel) e.getNewValue()).addTreeModelListener(this);
            }
            changed();
        }

        public void treeExpanded(TreeExpansionEvent e) {
            changed();
        }

        public void treeCollapsed(TreeExpansionEvent e) {
            changed();
        }

        public void treeNodesChanged(TreeModelEvent e) {
            changed();
        }

        public void treeNodesInserted(TreeModelEvent e) {
            changed();
        }

        public void treeNodesRemoved(TreeModelEvent e) {
            changed();
        }

        public void treeStructureChanged(TreeModelEvent e) {
            changed();
        }
    }
}
