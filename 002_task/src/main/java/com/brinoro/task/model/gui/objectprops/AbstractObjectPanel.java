/*
 * Base Swing panel for an object's properties, with a header (title and icon) at the top and a
 * subclass-built component in the center. Subclasses can add a name text field and an editable
 * repeats combo box, and they get callbacks through nameChanged and repeatsChanged. A flag is set
 * while the name field's document listener runs, so that setNameField does not rewrite the field
 * during its own edit notification. getRepeats reads the typed editor text. It falls back to 1
 * when the text is not a number and returns -1 when there is no box.
 */
package com.brinoro.task.model.gui.objectprops;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import se.pureit.swing.combobox.IntegerComboBoxEditor;

public abstract class AbstractObjectPanel extends JPanel {
    /** Title, icon */
    private ObjectPropsHeaderPane header;

    protected JTextField name;
    /*
     * Repeats in loop block
     */
    protected JComboBox repeats;

    private boolean inDocumentListener = false;

    public AbstractObjectPanel() {
        this(true);
    }

    /**
     * With false, init is skipped and header stays null, so the subclass must call init itself
     * before any setHeader call.
     */
    public AbstractObjectPanel(boolean init) {
        if (init) {
            init();
        }
    }

    protected void init() {
        setLayout(new BorderLayout());
        // header is assigned before initPropsPanel runs on the next line, so an initPropsPanel
        // implementation may call setHeader safely.
        add(header = new ObjectPropsHeaderPane(), BorderLayout.NORTH);
        add(initPropsPanel(), BorderLayout.CENTER);
    }

    protected void setHeader(String title, Icon icon) {
        header.setTitle(title);
        header.setIcon(icon);
    }

    protected abstract JComponent initPropsPanel();

    /**
     * Must run before setNameField or getNameField, since both dereference name.
     */
    protected void createNameField() {
        // name
        name = new JTextField(20);
        // Pressing Enter calls nameChanged without setting inDocumentListener, so setNameField may
        // still write the field from that path.
        name.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                nameChanged();
            }
        });
        name.getDocument()
            .addDocumentListener(new DocumentListener() {

                public void changedUpdate(DocumentEvent e) {
                    update();
                }

                public void insertUpdate(DocumentEvent e) {
                    update();
                }

                public void removeUpdate(DocumentEvent e) {
                    update();
                }

                // Swing forbids changing a document from inside its own listener and throws
                // IllegalStateException. The flag makes setNameField skip setText if nameChanged
                // pushes a value back.
                private void update() {
                    inDocumentListener = true;
                    nameChanged();
                    inDocumentListener = false;
                }
            });


    }

    /**
     * Subclasses should overwrite this to get a callback when the name
     * have changed.
     */
    protected void nameChanged() {
    }

    /**
     * Will change name field, if not in document listener update !
     */
    protected void setNameField(String newValue) {
        if (inDocumentListener == false) {
            String currentValue = name.getText();
            // Skipping setText for an identical value avoids firing remove and insert events that
            // would re-enter nameChanged.
            if (currentValue.equals(newValue) == false) {
                name.setText(newValue);
            }
        }
    }

    protected String getNameField() {
        // Surrounding spaces are dropped, so "  job " is returned as "job".
        return name.getText().trim();
    }

    protected void createRepeatesBox() {
        // The maximum row count is set after the items are loaded, so the whole list fits in the
        // popup without scrolling.
        repeats = new JComboBox();

        initRepeatsItems("brinoro.numlist");

        repeats.setMaximumRowCount(repeats.getItemCount());
        repeats.setEditor(new IntegerComboBoxEditor(false));
        repeats.setEditable(true);
        repeats.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                // A change fires DESELECTED for the old item and SELECTED for the new one. Only
                // SELECTED is handled, so the callback runs once per change.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    repeatsChanged();
                }
            }
        });
    }

    /**
     * Override to set callback when repeats value is changed.
     */
    protected void repeatsChanged() {
    }


    protected void setRepeats(int no) {
        String instancesAsString = Integer.toString(no);
        repeats.setSelectedItem(instancesAsString);
        // The editor text is set as well, because getRepeats reads from the editor. A value such
        // as 7 that is not in the list still shows and reads back.
        repeats.getEditor().setItem(instancesAsString);
    }

    protected int getRepeats() {
        // The box is never empty once created, because the defaults fill it. So -1 only means
        // createRepeatesBox was never called.
        if (repeats != null && repeats.getItemCount() > 0) {
            int ret = 1;
            try {
                String instances = (String) repeats.getEditor().getItem();
                // Non-numeric text such as "abc" leaves ret at 1.
                ret = Integer.parseInt(instances);
            } catch (NumberFormatException nfe) {
            }
            return ret;
        }
        // No repeats box available
        return -1;
    }

    /**
     * Reading stops at the first missing index. With prefix.0, prefix.1 and prefix.3 set, only two
     * items are added.
     */
    private void initRepeatsItems(String propertyPrefix) {
        // Read items from system properties <prefix>.0, <prefix>.1, ... until one is missing
        for (int i = 0; true; i++) {
            String str = null;
            try {
                str = System.getProperty(propertyPrefix + "." + i);
                if (str == null) {
                    break;
                }
                repeats.addItem(str);
            } catch (NumberFormatException e) {
                // Ignore
            }
        }

        // Default values in case none found.
        if (repeats.getItemCount() == 0) {
            repeats.addItem(new String("0"));
            repeats.addItem(new String("1"));
            repeats.addItem(new String("5"));
            repeats.addItem(new String("10"));
            repeats.addItem(new String("50"));
            repeats.addItem(new String("100"));
            repeats.addItem(new String("500"));
            repeats.addItem(new String("1000"));
        }
    }
}
