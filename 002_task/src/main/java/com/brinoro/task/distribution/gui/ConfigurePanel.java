/*
 * Builds one labelled input field per visible parameter of a DistributionHandler and keeps those
 * fields in step with the handler's DistributionInfo. Fields are stored by parameter identifier in
 * params. distParams holds the same identifiers by parameter index, so displayValues and
 * applyValues can walk the handler's parameters in order. When an editable field fires,
 * actionPerformed writes every field into the info and calls handler.updateValues. It then reads
 * the values back into the fields and forwards one shared event to the registered listeners.
 */
package com.brinoro.task.distribution.gui;

import com.brinoro.task.distribution.DistributionHandler;
import com.brinoro.task.distribution.DistributionInfo;
import com.brinoro.task.distribution.DistributionParameter;
import com.brinoro.task.distribution.TimeValue;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import se.pureit.swing.combobox.IntegerComboBoxEditor;
import se.pureit.swing.layout.AlignLayout;
import se.pureit.swing.textfield.FloatTextField;
import se.pureit.swing.textfield.IntegerTextField;
import se.pureit.swing.textfield.NumberTextField;
import se.pureit.swing.textfield.TimeTextField;
import se.pureit.swing.util.PureSwingUtil;

class ConfigurePanel extends JPanel implements ActionListener {
    private final List<ActionListener> listeners;
    private DistributionHandler handler;
    /**
     * Indexed like handler.getParameters(). Slots for invisible parameters stay null and are
     * skipped by the isVisible checks, so any handler used later must list its parameters in the
     * same order and count.
     */
    private String[] distParams;
    /**
     * A single event reused for every notification; its source is this panel.
     */
    private ActionEvent updatedEvent;
    private Map<String, JComponent> params;

    ConfigurePanel(DistributionHandler handler) {
        this.handler = handler;
        updatedEvent = new ActionEvent(this, 0, "udpated");
        params = new HashMap<String, JComponent>();
        listeners = new ArrayList<ActionListener>();
        setLayout(new AlignLayout());

        // Labels and fields are added to the AlignLayout as pairs in parameter order, so the
        // screen order follows getParameters().
        DistributionParameter[] p = handler.getParameters();
        distParams = new String[p.length];
        for (int i = 0; i < p.length; i++) {
            if (p[i].isVisible()) {
                addParameter(p[i]);
                distParams[i] = p[i].getIdentifier();
            }
        }

        displayValues();
    }

    /**
     * Only the values are refreshed. The fields and distParams built in the constructor stay, so
     * the new handler is read through the old field layout.
     */
    void setHandler(DistributionHandler handler) {
        this.handler = handler;
        displayValues();
    }

    private void addParameter(DistributionParameter param) {
        JComponent field = null;

        // A parameter with a value list becomes a combo box whatever its type. Otherwise the field
        // is chosen by type: Integer, Float or TimeValue.
        if (param.getValues() != null) {
            field = new JComboBox<Object>(param.getValues());
            ((JComboBox) field).setMaximumRowCount(16);
            ((JComboBox) field).setEditable(param.isEditable());
            // Only editable fields register this panel as listener, so only edits in them lead to
            // applyValues and the listener notification.
            if (param.isEditable()) {
                ((JComboBox) field).addActionListener(this);
                // Editable combos take typed input through an editor that also accepts the
                // handler's infinite string; applyValues checks that text later.
                IntegerComboBoxEditor editor = new IntegerComboBoxEditor(false, DistributionHandler.getInfiniteString());
                ((JComboBox) field).setEditor(editor);
            }
        } else if (param.getType().equals(Integer.class)) {
            field = new IntegerTextField(8);
            ((JTextField) field).setEditable(param.isEditable());
            if (param.isEditable()) {
                ((JTextField) field).addActionListener(this);
            }
        } else if (param.getType().equals(Float.class)) {
            field = new FloatTextField(8);
            ((JTextField) field).setEditable(param.isEditable());
            if (param.isEditable()) {
                ((JTextField) field).addActionListener(this);
            }
        } else if (param.getType().equals(TimeValue.class)) {
            field = new TimeTextField();
            ((TimeTextField) field).setEditable(param.isEditable());
            if (param.isEditable()) {
                ((TimeTextField) field).addActionListener(this);
            }
        }
        params.put(param.getIdentifier(), field);
        field.setToolTipText(param.getDescription());
        JLabel label = new JLabel(param.getName() + ":", JLabel.RIGHT);
        label.setToolTipText(param.getDescription());
        add(label);
        // Placing the field at West of a BorderLayout panel keeps it at its preferred width
        // instead of stretching it across the layout column.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add("West", field);
        add(panel);
    }

    void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    void removeActionListener(ActionListener l) {
        listeners.remove(l);
    }

    void displayValues() {
        DistributionParameter[] p = handler.getParameters();

        for (int i = 0; i < distParams.length; i++) {
            if (p[i].isVisible()) {
                JComponent field = params.get(distParams[i]);
                String val = "" + handler.getDistributionInfo().getParam(distParams[i]);

                if (field instanceof JTextField) {
                    ((JTextField) field).setText(val);
                } else if (field instanceof JComboBox) {
                    ((JComboBox) field).setSelectedItem(val);
                } else if (field instanceof TimeTextField) {
                    // The text must parse as an int number of seconds, or Integer.valueOf throws
                    // NumberFormatException.
                    TimeTextField ttfield = (TimeTextField) field;
                    ttfield.setTotalSeconds(Integer.valueOf(val).intValue());
                }
            }
        }
    }

    /**
     * Writes every visible field back into the handler's DistributionInfo as strings. It calls
     * handler.updateValues only once, after all setParam calls.
     */
    void applyValues() {
        DistributionInfo di = handler.getDistributionInfo();
        DistributionParameter[] p = handler.getParameters();

        for (int i = 0; i < distParams.length; i++) {
            if (p[i].isVisible()) {
                JComponent field = params.get(distParams[i]);

                if (field instanceof NumberTextField) {
                    NumberTextField nfield = (NumberTextField) field;
                    // Fall back to 0 when the field has no value
                    di.setParam(distParams[i], nfield.getValue() != null ? nfield.getValue().toString() : "0");
                } else if (field instanceof JComboBox) {
                    // Combo text is stored as typed if it equals the infinite string or parses as
                    // an int. For example, typing 12 stores "12", while typing abc selects the
                    // first list item and stores that item instead.
                    String val = PureSwingUtil.getJComboBoxValue((JComboBox) field);
                    // Validate that the given text can be parsed to
                    // an integer if it is not set to Infinite
                    if (!DistributionHandler.getInfiniteString().equals(val)) {
                        try {
                            Integer.parseInt(val);
                        } catch (NumberFormatException nfe) {
                            // Not an integer - fall back to the first item
                            ((JComboBox) field).setSelectedIndex(0);
                            val = (String) ((JComboBox) field).getSelectedItem();
                        }
                    }
                    di.setParam(distParams[i], val);
                } else if (field instanceof TimeTextField) {
                    // Time fields are stored as their total seconds written in decimal.
                    di.setParam(distParams[i], String.valueOf(((TimeTextField) field).getTotalSeconds()));
                }
            }
        }
        handler.updateValues();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Applying and then displaying makes the fields show what was actually stored, for example
        // the first combo item after invalid text was replaced.
        applyValues();
        displayValues();
        // Listeners receive updatedEvent, not the triggering event e, so they see this panel as
        // the source whichever field fired.
        synchronized (listeners) {
            int size = listeners.size();
            ActionListener l;
            for (int i = 0; i < size; i++) {
                l = listeners.get(i);
                l.actionPerformed(updatedEvent);
            }
        }
    }
}
