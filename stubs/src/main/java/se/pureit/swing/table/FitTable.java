/*
 * Stand-in for the maker's se.pureit.swing.table FitTable, which no registry serves: a table whose
 * columns are as wide as their header and content. When the view is wider, one column (the last
 * unless setResizeColumn names another) takes the spare width; when narrower, it scrolls.
 */
package se.pureit.swing.table;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class FitTable extends JTable {

    private int resizeColumn = -1;
    private JScrollPane scrollPane;
    private boolean built;

    /** A null model gets JTable's default. */
    public FitTable(TableModel model) {
        super(model);
        setAutoResizeMode(AUTO_RESIZE_OFF);
        built = true;
        fitColumns();
    }

    /** The view column that takes the spare width. */
    public void setResizeColumn(int column) {
        resizeColumn = column;
        revalidate();
    }

    /** The scroll pane that shows this table, the same one each call. */
    public JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane(this);
        }
        return scrollPane;
    }

    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        // JTable's constructor calls this before the renderers exist.
        if (built) {
            fitColumns();
        }
    }

    /** Sets each column's preferred width to its widest header or cell. */
    protected void fitColumns() {
        TableColumnModel cm = getColumnModel();
        for (int c = 0; c < cm.getColumnCount(); c++) {
            TableColumn column = cm.getColumn(c);
            int width = 0;
            if (getTableHeader() != null) {
                TableCellRenderer r = column.getHeaderRenderer() != null ? column.getHeaderRenderer()
                        : getTableHeader().getDefaultRenderer();
                width = r.getTableCellRendererComponent(this, column.getHeaderValue(), false, false, -1, c)
                        .getPreferredSize().width;
            }
            for (int row = 0; row < getRowCount(); row++) {
                Component cell = prepareRenderer(getCellRenderer(row, c), row, c);
                width = Math.max(width, cell.getPreferredSize().width);
            }
            column.setPreferredWidth(width + getIntercellSpacing().width + 4);
        }
        revalidate();
    }

    public boolean getScrollableTracksViewportWidth() {
        return getParent() instanceof JViewport && getParent().getWidth() > getPreferredSize().width;
    }

    public void doLayout() {
        TableColumnModel cm = getColumnModel();
        int fill = resizeColumn >= 0 && resizeColumn < cm.getColumnCount() ? resizeColumn : cm.getColumnCount() - 1;
        if (fill < 0 || getTableHeader() != null && getTableHeader().getResizingColumn() != null) {
            super.doLayout();
            return;
        }
        int spare = getWidth();
        for (int c = 0; c < cm.getColumnCount(); c++) {
            TableColumn column = cm.getColumn(c);
            column.setWidth(column.getPreferredWidth());
            spare -= column.getPreferredWidth();
        }
        if (spare > 0) {
            cm.getColumn(fill).setWidth(cm.getColumn(fill).getPreferredWidth() + spare);
        }
    }
}
