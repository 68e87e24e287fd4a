/*
 * Swing editor for a calendar data source: setDataSource copies the pattern, start, stop,
 * increment and unit into the fields, and apply writes them back. The pattern, start and stop
 * fields also write to the data source on their own action events, each through the same method
 * apply uses. Parse failures are reported through showErrorMessage and leave that value of the
 * data source unchanged. The fields are created in addAdditionalFields, so that method must have
 * run before setDataSource or apply.
 */
package com.brinoro.task.datasource.dsimpl;

import com.brinoro.task.datasource.gui.AbstractDataSourcePropertyEditor;
import com.brinoro.task.datasource.model.DataSource;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import se.pureit.swing.calendar.CalendarField;
import se.pureit.swing.textfield.IntegerTextField;
import se.pureit.util.i18n.I18N;

/**
 * The Calendar data source property editor.
 */
public class CalendarDataSourcePropertyEditor extends AbstractDataSourcePropertyEditor {

    private JComboBox formatCB;
    private CalendarField startTF;
    private CalendarField stopTF;
    private IntegerTextField incrementTF;
    private JComboBox incrementTypeCB;

    /**
     * Localized labels for the increment combo; the combo's selected index links each label to the
     * name in incTypeNames.
     */
    private static String[] incTypes = {
            getText("calendar.second.inc"),
            getText("calendar.minute.inc"),
            getText("calendar.hour.inc"),
            getText("calendar.day.inc"),
            getText("calendar.month.inc")
            };

    /** The names CalendarDataSource takes, in the order of incTypes. */
    private static String[] incTypeNames = {"SECOND", "MINUTE", "HOUR", "DAY", "MONTH"};

    /**
     * Choices for the editable format combo. addAdditionalFields replaces the first entry with the
     * locale's default pattern, and because the array is static, all editors share that
     * replacement.
     */
    private static String[] formatItems = {
            "locale-def",
            "MMMM d, yyyy h:mm:ss a z",
            "M/d/yy h:mm a",
            "dd. MMMM yyyy HH:mm:ss z",
            "dd.MM.yy HH:mm",
            "yyyy-MM-dd HH:mm"
            };


    public CalendarDataSourcePropertyEditor() {
    }

    public void setDataSource(DataSource ds) {
        super.setDataSource(ds);

        CalendarDataSource cds = (CalendarDataSource)ds;

        // The combo is editable, so a pattern that is not among formatItems is still shown.
        formatCB.setSelectedItem(cds.getDateFormat());

        // Both date fields receive the data source's own SimpleDateFormat, so they show dates in
        // its pattern.
        startTF.setSimpleDateFormat(cds.getSimpleDateFormat());
        // A clock-based start comes back as "current", which MyCalendarField shows as plain text.
        startTF.setText(""+cds.getStartTime());

        stopTF.setSimpleDateFormat(cds.getSimpleDateFormat());
        // The stop marker "EOT" is not a date, so it is written through setTextForced rather than
        // setText.
        if (cds.getStopTime().equals(CalendarDataSource.EOT_STR)) {
            stopTF.setTextForced(CalendarDataSource.EOT_STR);
        }
        else {
            stopTF.setText(cds.getStopTime());
        }

        incrementTF.setText(""+cds.getIncrement());

        // getIncrementType returns one of the five names in incTypeNames, so the index found here
        // is always between 0 and 4.
        incrementTypeCB.setSelectedIndex(Arrays.asList(incTypeNames).indexOf(cds.getIncrementType()));

    }

    public void apply() {
        super.apply();

        CalendarDataSource cds = (CalendarDataSource)dataSource;

        // The pattern goes first: if it changed, applyDateFormat rewrites both date fields in the
        // new pattern, and the start and stop setters then parse those texts with it.
        applyDateFormat();
        applyStartTime();
        applyStopTime();

        cds.setIncrement(incrementTF.getIntValue());
        // The combo shows localized labels; the type is set by the name at the same index.
        cds.setIncrementType(incTypeNames[incrementTypeCB.getSelectedIndex()]);
    }

    /**
     * An invalid pattern makes setDateFormat throw before anything else changes, so the old
     * pattern stays and an error dialog is shown. A valid pattern replaces the old one and
     * redisplays the stored start and stop in it.
     */
    public void applyDateFormat() {
        CalendarDataSource cds = (CalendarDataSource)dataSource;
        // An unchanged format leaves the fields as typed, so apply() parses the user's start and
        // stop instead of the values they are reset to below.
        if (cds.getDateFormat().equals(formatCB.getSelectedItem())) {
            return;
        }
        try {
            cds.setDateFormat((String)formatCB.getSelectedItem());

            startTF.setSimpleDateFormat(cds.getSimpleDateFormat());
            startTF.setText("" + cds.getStartTime());

            stopTF.setSimpleDateFormat(cds.getSimpleDateFormat());
            if (cds.getStopTime().equals(CalendarDataSource.EOT_STR)) {
                stopTF.setTextForced(CalendarDataSource.EOT_STR);
            }
            else {
                stopTF.setText(cds.getStopTime());
            }

        } catch (IllegalArgumentException ex) {
            showErrorMessage(getText("calendar.format.error"),
                    getText("calendar.format.error") + ":" + ex.getMessage());
        }
    }

    /**
     * An unparsable text shows an error and keeps the previous start.
     */
    public void applyStartTime() {
        CalendarDataSource cds = (CalendarDataSource)dataSource;
        try {
            cds.setStartTime(startTF.getText());
        } catch (IllegalArgumentException ex) {
            showErrorMessage(getText("calendar.start.error"),
                    getText("calendar.start.error") + ":" + ex.getMessage());
        }
    }

    public void applyStopTime() {
        CalendarDataSource cds = (CalendarDataSource)dataSource;
        try {
            cds.setStopTime(stopTF.getText());
        } catch (IllegalArgumentException ex) {
            showErrorMessage(getText("calendar.stop.error"),
                    getText("calendar.stop.error") + ":" + ex.getMessage());
        }
    }


    protected void addAdditionalFields(JPanel panel) {

        SimpleDateFormat dateFormat = new SimpleDateFormat();
        // Fills the first entry with the pattern of a default SimpleDateFormat, which is the same
        // pattern a new CalendarDataSource starts with.
        formatItems[0] = dateFormat.toPattern();

        formatCB = new JComboBox(formatItems);
        formatCB.setEditable(true);
        // Picking or typing a pattern applies it at once, without waiting for apply.
        formatCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                applyDateFormat();
            }
        });
        addField(panel, getText("calendar.format.label"),
                formatCB, getText("calendar.format.desc"));

        startTF = new MyCalendarField(20);
        startTF.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                applyStartTime();
            }
        });
        addField(panel, getText("calendar.start.label"),
                startTF, getText("calendar.start.desc"));

        stopTF = new MyCalendarField(20);
        stopTF.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                applyStopTime();
            }
        });
        addField(panel, getText("calendar.stop.label"),
                stopTF, getText("calendar.stop.desc"));

        JPanel incrPanel = new JPanel(new FlowLayout());
        incrementTF = new IntegerTextField(4);
        incrPanel.add(incrementTF);
        incrementTypeCB = new JComboBox(incTypes);
        incrPanel.add(incrementTypeCB);
        addField(panel, getText("calendar.increment.label"),
                incrPanel, getText("calendar.increment.desc"));
    }

    /**
     * Static because the static incTypes initializer calls it.
     */
    private static String getText(String key) {
        return I18N.getString(CalendarDataSourcePropertyEditor.class, key);
    }


    // Inner classes

    class MyCalendarField extends CalendarField
    {
        public MyCalendarField(int columns) {
            super(columns);
        }

        public void setText(String text) {
            // An empty or "current" text is shown as "current" without date parsing.
            if (text.equalsIgnoreCase(CalendarDataSource.CURRENT_STR) || text.length() == 0) {
                textfield.setText(CalendarDataSource.CURRENT_STR);
            }
            else {
                super.setText(text);
            }
        }
    }

}
