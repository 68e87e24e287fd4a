/*
 * Checks that the counter, calendar and file property editors refuse bad field input and report it
 * through showErrorMessage, which each anonymous subclass overrides to collect into errors. Each
 * editor is set up with edit, its fields are filled through type by matching their tool tip, and
 * then apply or reloadData runs. The test then checks that the data source values are unchanged
 * and that exactly three messages arrived, in editor order.
 */
package com.brinoro.task.datasource.dsimpl;

import static org.junit.Assert.*;

import com.brinoro.task.datasource.gui.AbstractDataSourcePropertyEditor;
import com.brinoro.task.datasource.gui.DataSourceEditor;
import com.brinoro.task.datasource.model.DataSource;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import se.pureit.util.i18n.I18N;

/** The property editors refuse bad input typed into their fields, with a message to the user. */
public class PropertyEditorChecksTest {

    /**
     * Shared by all three editor overrides and filled in call order, so index 0 is the counter's
     * message, 1 the calendar's title and 2 the file's message.
     */
    private final List<String> errors = new ArrayList<String>();

    /** Types text into the field that the editor labelled with the tool tip of key. */
    private static boolean type(Container c, Class<?> texts, String key, String text) {
        for (Component child : c.getComponents()) {
            // A field is found by its localized tool tip, looked up in the bundle of texts. Labels
            // carrying the same tool tip are skipped, so only the input side matches.
            if (child instanceof JComponent && I18N.getString(texts, key).equals(((JComponent) child).getToolTipText())
                    && !(child instanceof javax.swing.JLabel)) {
                // A matching wrapper is walked down through its first child until a text component
                // is reached, so the text always lands in the editable part.
                while (!(child instanceof JTextComponent))
                    child = ((Container) child).getComponent(0);
                ((JTextComponent) child).setText(text);
                return true;
            }
            // The search is depth-first and stops at the first match. It returns false when
            // nothing carries the tool tip, which the callers' assertTrue turns into a failure.
            if (child instanceof Container && type((Container) child, texts, key, text))
                return true;
        }
        return false;
    }

    /** Editor e showing ds as DataSourceEditor sets it up. */
    private static <E extends AbstractDataSourcePropertyEditor> E edit(E e, DataSource ds, String name) {
        // The name is set before setDataSource, so the editor shows it in its name field.
        ds.setName(name);
        e.setDataSource(ds);
        return e;
    }

    @Test
    public void badInputIsRefused() throws Exception {
        CounterDataSource counter = new CounterDataSource();
        AbstractDataSourcePropertyEditor e = edit(new CounterDataSourcePropertyEditor() {
            protected void showErrorMessage(String title, String msg) {
                errors.add(msg);
            }
        }, counter, "N");
        assertTrue(type(e, DataSourceEditor.class, "propertyEditor.datasourceName.help", "N.x"));
        // The editor reports only one message in all: the count of three below leaves just the
        // name error for it. The stop value stays at its default, as asserted below.
        assertTrue(type(e, CounterDataSourcePropertyEditor.class, "counter.stop.desc", "ten"));
        e.apply();
        assertEquals("N", counter.getName());
        // After the refused apply, stop still holds Long.MAX_VALUE - 1.
        assertEquals(Long.MAX_VALUE - 1, counter.getStop());

        CalendarDataSource calendar = new CalendarDataSource();
        calendar.setDateFormat("yyyy-MM-dd");
        calendar.setStartTime("2024-01-30");
        e = edit(new CalendarDataSourcePropertyEditor() {
            protected void showErrorMessage(String title, String msg) {
                // This override records the title rather than the message, so errors.get(1) is the
                // title "Bad start time".
                errors.add(title);
            }
        }, calendar, "D");
        // "30/01/2024" does not fit the yyyy-MM-dd format set above, so the start time stays
        // 2024-01-30.
        assertTrue(type(e, CalendarDataSourcePropertyEditor.class, "calendar.start.desc", "30/01/2024"));
        e.apply();
        assertEquals("2024-01-30", calendar.getStartTime());

        FileDataSource file = new FileDataSource();
        FileDataSourcePropertyEditor fe = edit(new FileDataSourcePropertyEditor() {
            protected void showErrorMessage(String title, String msg) {
                errors.add(msg);
            }
        }, file, "F");
        assertTrue(type(fe, FileDataSourcePropertyEditor.class, "file.path.desc", "no such file.csv"));
        // Reloading from a path that does not exist must report a message naming that path.
        fe.reloadData();

        // The collected list is the failure text, so a wrong count shows every message received.
        assertEquals(errors.toString(), 3, errors.size());
        assertEquals("A data source name must not contain '.'", errors.get(0));
        assertEquals("Bad start time", errors.get(1));
        assertTrue(errors.get(2), errors.get(2).contains("no such file.csv"));
    }
}
