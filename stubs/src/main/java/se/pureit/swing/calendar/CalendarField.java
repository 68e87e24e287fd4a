/*
 * Stand-in for the maker's se.pureit.swing.calendar CalendarField, which no registry serves: a
 * text field for a date in a SimpleDateFormat, with a "..." button that picks the date in a
 * spinner. Action listeners hear Enter in the field and every date picked.
 */
package se.pureit.swing.calendar;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.UIManager;

public class CalendarField extends JPanel {

    protected JTextField textfield;
    private SimpleDateFormat format = new SimpleDateFormat();

    public CalendarField(int columns) {
        super(new BorderLayout());
        textfield = new JTextField(columns);
        JButton pick = new JButton("...");
        pick.setMargin(new Insets(0, 2, 0, 2));
        pick.addActionListener(e -> pickDate());
        add(textfield, BorderLayout.CENTER);
        add(pick, BorderLayout.EAST);
    }

    public void setSimpleDateFormat(SimpleDateFormat format) {
        this.format = format;
    }

    /** Shows text as a date in the format; text that is no date in it leaves the field as it was. */
    public void setText(String text) {
        try {
            textfield.setText(format.format(format.parse(text)));
        } catch (ParseException e) {
            UIManager.getLookAndFeel().provideErrorFeedback(textfield);
        }
    }

    /** Shows text as it is, date or not. */
    public void setTextForced(String text) {
        textfield.setText(text);
    }

    public String getText() {
        return textfield.getText();
    }

    public void addActionListener(ActionListener l) {
        textfield.addActionListener(l);
    }

    private void pickDate() {
        Date date;
        try {
            date = format.parse(getText());
        } catch (ParseException e) {
            date = new Date();
        }
        JSpinner spinner = new JSpinner(new SpinnerDateModel(date, null, null, Calendar.DAY_OF_MONTH));
        spinner.setEditor(new JSpinner.DateEditor(spinner, format.toPattern()));
        if (JOptionPane.showConfirmDialog(this, spinner, getToolTipText(), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            textfield.setText(format.format((Date) spinner.getValue()));
            textfield.postActionEvent();
        }
    }
}
