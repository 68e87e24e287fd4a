/*
 * Stand-in for the maker's se.pureit.swing.table MultiLineHeaderRenderer, which no registry
 * serves: the header's own renderer, showing a header text with line breaks ("\n") on several
 * centred lines.
 */
package se.pureit.swing.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class MultiLineHeaderRenderer implements TableCellRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        String text = String.valueOf(value == null ? "" : value).replace("&", "&amp;").replace("<", "&lt;")
                .replace("\n", "<br>");
        return table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table,
                "<html><center>" + text + "</center></html>", isSelected, hasFocus, row, column);
    }
}
