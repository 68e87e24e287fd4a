/*
 * Stand-in for the maker's se.pureit.swing.table PureNumberCellRenderer, which no registry
 * serves: shows numbers right-aligned in the default locale's format, with or without grouping
 * of thousands.
 */
package se.pureit.swing.table;

import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class PureNumberCellRenderer extends DefaultTableCellRenderer {

    private final NumberFormat format = NumberFormat.getInstance();

    public PureNumberCellRenderer(boolean grouping) {
        format.setGroupingUsed(grouping);
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    /** Makes a new renderer the one that table uses for all number columns. */
    public static void setPureNumberCellRenderer(JTable table, boolean grouping) {
        PureNumberCellRenderer renderer = new PureNumberCellRenderer(grouping);
        for (Class<?> c : new Class<?>[] {Number.class, Float.class, Double.class}) {
            table.setDefaultRenderer(c, renderer);
        }
    }

    protected void setValue(Object value) {
        setText(value instanceof Number ? format.format(value) : value == null ? "" : value.toString());
    }
}
