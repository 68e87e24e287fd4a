/*
 * Builds a Swing panel for choosing task parameters and describing a find-and-replace on their
 * values. Selecting rows in the parameter table drives a card layout. When every selected
 * parameter has the same type name, the editor card with that name is shown and OK is enabled;
 * otherwise a default message card is shown and OK stays disabled. The outer class hands its
 * value, name and strategy getters to whichever TaskParameterFields card is current, while the
 * combo listeners change which controls are enabled. Callers run setInitialTasks, then
 * showInDialog, which blocks on a modal dialog, and afterwards read getIsCancelled and the
 * getters.
 */
package com.brinoro.task.model.gui.replacor;

import com.brinoro.task.model.TaskParameter;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import se.pureit.swing.layout.AlignLayout;
import se.pureit.swing.plaf.UISwitchListener;
import se.pureit.swing.textfield.DoubleTextField;
import se.pureit.swing.textfield.LongTextField;
import se.pureit.swing.util.PureSwingUtil;
import se.pureit.util.i18n.I18N;

public class TaskParameterReplacor extends JPanel {
    /**
     * Localized labels that also serve as card names in cardsPanel and as the values the editors'
     * getName returns. A parameter's type name must equal one of them for its editor to appear.
     */
    public static final String DEFAULT_STRING = getText("replace.default"),
            STR_STRING = getText("replace.string"),
            STRBUF_STRING = getText("replace.stringbuffer");
    public static String INT_STRING = getText("replace.integer"),
            LONG_STRING = getText("replace.long"),
            FLOAT_STRING = getText("replace.float"),
            DOUBLE_STRING = getText("replace.double"),
            BOOLEAN_STRING = getText("replace.boolean"),
            KEYVALUE_STRING = getText("replace.keyvalue"),
            HASH_STRING = getText("replace.hash");

    /**
     * Strategy codes that follow the combo item order: the match combo lists any, exact and
     * substring match, and the replace combo lists exact and substring replace. getFromStrategy
     * and getToStrategy return a combo index that compares directly with these constants.
     */
    public static final int ANY_MATCH = 0, EXACT_MATCH = 1, SUBSTRING_MATCH = 2;
    public static final int EXACT_REPLACE = 0, SUBSTRING_REPLACE = 1;
    /**
     * Button and combo action commands. The listeners compare incoming commands to these with
     * equals to tell OK from Cancel and the match combo from the replace combo.
     */
    private final String OK = new String(getText("replace.ok")),
            CANCEL = new String(getText("replace.cancel")),
            NEW = new String(getText("replace.new")),
            OLD = new String(getText("replace.old"));

    private TaskParameterInitTable taskParameterInitTable;
    private TaskParameterButtonListener buttonListener;
    private TaskParameterTableListener tableListener;
    private TaskParameterCheckBoxListener checkBoxListener;

    /**
     * Editor on the visible card. It is set only through setCurrentField, first by the switchCard
     * call in initPanel, and every getter below reads from it.
     */
    private TaskParameterFields currentField;

    /**
     * The StringBuffer, long and double cards reuse the string, int and float editor classes.
     * Their getName therefore returns STR_STRING, INT_STRING and FLOAT_STRING.
     */
    private TaskParameterTextFieldDefault tfDefault;
    private TaskParameterTextFieldString tfString;
    private TaskParameterTextFieldInt tfInt;
    private TaskParameterTextFieldFloat tfFloat;
    private TaskParameterTextFieldBoolean tfBoolean;
    private TaskParameterTextFieldString tfStringBuf;
    private TaskParameterTextFieldInt tfLong;
    private TaskParameterTextFieldFloat tfDouble;
    private CardLayout cards;
    private JPanel cardsPanel;
    private JFrame frame;
    private JDialog dialog;
    private Vector selectedParameters;
    private JButton okButton, cancelButton;

    /**
     * isTextEnabled drives the old-value field and its label, isOldComboEnabled the match combo
     * and isComboEnabled the replace combo. isOldValue tells comboBoxAction which combo fired, and
     * isChecked holds the boolean card's check box state.
     */
    private boolean isOldValue = true,
            isOldComboEnabled = true,
            isComboEnabled = false,
            isTextEnabled = false,
            isCancelled, isSelected,
            isChecked = false;

    public TaskParameterReplacor() {
        super();
        setLayout(new BorderLayout());

        add(initPanel(), BorderLayout.CENTER);
        // reset must follow initPanel, because enableControls uses okButton and currentField, and
        // both are created there.
        reset();
    }

    private JPanel initPanel() {
        JPanel panel = new JPanel(new BorderLayout());

        taskParameterInitTable = new TaskParameterInitTable();

        taskParameterInitTable.setBorder(BorderFactory.createTitledBorder(getText("replace.selection")));
        tableListener = new TaskParameterTableListener();
        // Every selection change in the table goes to TaskParameterTableListener, which picks the
        // card and sets isSelected.
        taskParameterInitTable.getTable().getSelectionModel().addListSelectionListener(tableListener);
        cardsPanel = initCardsPanel();

        JPanel commitPanel = initCommitPanel();

        JPanel textAndButtonPanel = new JPanel(new BorderLayout());

        textAndButtonPanel.add(cardsPanel, BorderLayout.CENTER);
        textAndButtonPanel.add(commitPanel, BorderLayout.SOUTH);

        panel.add(taskParameterInitTable, BorderLayout.CENTER);

        panel.add(textAndButtonPanel, BorderLayout.SOUTH);

        // Showing the default card also points currentField at tfDefault before the constructor's
        // reset runs.
        switchCard(DEFAULT_STRING);

        return panel;
    }

    /**
     * Clears the previous outcome and disables OK before loading the tasks' parameters into the
     * table. reset does not change the visible card or the combos.
     */
    public void setInitialTasks(Vector selectedTasks) {
        reset();
        taskParameterInitTable.updateModel(selectedTasks);
        taskParameterInitTable.setScope(DEFAULT_STRING);
    }

    /**
     * Each editor is registered under the same label that setCurrentField compares against, so
     * cards.show and currentField stay in step; a new type needs an entry in both places.
     */
    private JPanel initCardsPanel() {
        cards = new CardLayout();
        cardsPanel = new JPanel(cards);
        cardsPanel.setBorder(BorderFactory.createTitledBorder(getText("replace.findReplace")));
        tfDefault = new TaskParameterTextFieldDefault();
        tfString = new TaskParameterTextFieldString();
        tfStringBuf = new TaskParameterTextFieldString();
        tfInt = new TaskParameterTextFieldInt();
        tfLong = new TaskParameterTextFieldInt();
        tfFloat = new TaskParameterTextFieldFloat();
        tfDouble = new TaskParameterTextFieldFloat();
        tfBoolean = new TaskParameterTextFieldBoolean();
        cardsPanel.add(STR_STRING, tfString);
        cardsPanel.add(STRBUF_STRING, tfStringBuf);
        cardsPanel.add(INT_STRING, tfInt);
        cardsPanel.add(LONG_STRING, tfLong);
        cardsPanel.add(FLOAT_STRING, tfFloat);
        cardsPanel.add(DOUBLE_STRING, tfDouble);
        cardsPanel.add(BOOLEAN_STRING, tfBoolean);
        cardsPanel.add(DEFAULT_STRING, tfDefault);

        return cardsPanel;
    }

    private JPanel initCommitPanel() {
        JPanel commitPanel = new JPanel(new FlowLayout());
        buttonListener = new TaskParameterButtonListener();
        okButton = new JButton(OK);
        isSelected = false;
        okButton.addActionListener(buttonListener);
        okButton.setActionCommand(OK);
        cancelButton = new JButton(CANCEL);
        cancelButton.addActionListener(buttonListener);
        cancelButton.setActionCommand(CANCEL);
        commitPanel.add(okButton);
        commitPanel.add(cancelButton);

        return commitPanel;
    }

    /**
     * Updates currentField before showing the card. A name that matches no branch leaves
     * currentField on its previous editor, and cards.show leaves the display as it was.
     */
    private void switchCard(String card) {
        setCurrentField(card);
        cards.show(cardsPanel, card);
    }

    private void setCurrentField(String card) {
        if (card.equals(STR_STRING)) {
            currentField = tfString;
        } else if (card.equals(STRBUF_STRING)) {
            currentField = tfStringBuf;
        } else if (card.equals(INT_STRING)) {
            currentField = tfInt;
        } else if (card.equals(LONG_STRING)) {
            currentField = tfLong;
        } else if (card.equals(FLOAT_STRING)) {
            currentField = tfFloat;
        } else if (card.equals(DOUBLE_STRING)) {
            currentField = tfDouble;
        } else if (card.equals(BOOLEAN_STRING)) {
            currentField = tfBoolean;
        } else if (card.equals(DEFAULT_STRING)) {
            currentField = tfDefault;
        }
    }

    /**
     * Recomputes the enable flags after a combo change. For the match combo, index 2 on a string
     * card enables the text and the replace combo. Index 1 (exact) enables the text; on a string
     * card it forces replace index 1 and disables the replace combo, otherwise it enables it.
     * Index 0 (any) disables both and, on a string card, forces replace index 1. For the replace
     * combo only the index is stored. Example: exact match on an int card gives isTextEnabled true
     * and isComboEnabled true.
     */
    private void comboBoxAction(JComboBox combo) {
        int value = combo.getSelectedIndex();
        // The match combo stays usable in every branch.
        isOldComboEnabled = true;

        if (isOldValue) {
            // getName reports STR_STRING for the StringBuffer card too, so these string rules
            // cover both.
            if (currentField.getName().equals(STR_STRING) && (value == 2)) {
                isComboEnabled = true;
                isTextEnabled = true;
                currentField.setOldComboIndex(2);
            } else if (value == 1) {
                isTextEnabled = true;

                if (currentField.getName().equals(STR_STRING)) {
                    currentField.setNewComboIndex(1);
                    isComboEnabled = false;
                } else {
                    isComboEnabled = true;
                }

                currentField.setOldComboIndex(1);
            } else if (value == 0) {
                isComboEnabled = false;
                isTextEnabled = false;

                if (currentField.getName().equals(STR_STRING)) {
                    currentField.setNewComboIndex(1);
                }

                currentField.setOldComboIndex(0);
            }
        } else if (!isOldValue) {
            if (currentField.getName().equals(STR_STRING) && (value == 1)) {
                currentField.setNewComboIndex(1);
            } else if (value == 0) {
                currentField.setNewComboIndex(0);
            }
        }

        enableControls();
    }

    /**
     * Returns to the cancelled, nothing-selected state, so closing the dialog without OK still
     * reads as cancelled.
     */
    private void reset() {
        isCancelled = true;
        isSelected = false;
        enableControls();
    }

    /**
     * Pushes the flags into the OK button and the current card; the default and boolean cards
     * ignore the card flags.
     */
    private void enableControls() {
        okButton.setEnabled(isSelected);
        currentField.enableControls(isTextEnabled, isOldComboEnabled, isComboEnabled);
    }

    /**
     * The dialog is built once and reused. Because it is modal, setVisible blocks until a button
     * handler disposes it or the window is closed, so callers can read the result as soon as this
     * returns.
     */
    public void showInDialog() {
        if (dialog == null) {
            frame = new JFrame(getText("replace.class"));
            dialog = new JDialog(frame, I18N.getString(getClass(), "replace.title"), true);

            Container cont = dialog.getContentPane();

            // Registers a UISwitchListener for the content pane with UIManager's property-change
            // listeners, which fire on events such as a look-and-feel switch.
            UIManager.addPropertyChangeListener(new UISwitchListener((JComponent) cont));
            cont.setLayout(new BoxLayout(cont, BoxLayout.Y_AXIS));
            cont.add(this);
            dialog.pack();
            // Adds 200 pixels to the packed height.
            dialog.setSize(dialog.getSize().width, dialog.getSize().height + 200);
            PureSwingUtil.centerWindowOnScreen(dialog);
        }

        dialog.setVisible(true);
    }

    /**
     * The value's form depends on the card: text on string cards, the numeric field's getValue on
     * number cards, a Boolean on the boolean card, and null on the default card.
     */
    public Object getOldValue() {
        return currentField.getOldValue();
    }

    public Object getNewValue() {
        return currentField.getNewValue();
    }

    /**
     * Overrides Component.getName to report the current card's label, which is DEFAULT_STRING
     * after Cancel.
     */
    public String getName() {
        return currentField.getName();
    }

    /**
     * Index of the match combo, comparable with ANY_MATCH, EXACT_MATCH and SUBSTRING_MATCH; -1 on
     * the default and boolean cards.
     */
    public int getFromStrategy() {
        return currentField.getOldComboIndex();
    }

    /**
     * Index of the replace combo, comparable with EXACT_REPLACE and SUBSTRING_REPLACE; -1 on the
     * default and boolean cards.
     */
    public int getToStrategy() {
        return currentField.getNewComboIndex();
    }

    /**
     * Rows from the last selection event; null until the table first reports a selection change.
     */
    public Vector getSelectedTaskParameters() {
        return selectedParameters;
    }

    /**
     * False only when the last OK passed validation.
     */
    public boolean getIsCancelled() {
        return isCancelled;
    }

    /**
     * Looks up keys in this class's bundle. The static field initializers call it, so it cannot
     * use instance state.
     */
    private static String getText(String key) {
        return I18N.getString(TaskParameterReplacor.class, key);
    }

    /**
     * Mirrors the boolean card's check box into isChecked, which that card's getNewValue reads.
     */
    private class TaskParameterCheckBoxListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            Object source = e.getItemSelectable();

            if (e.getStateChange() == ItemEvent.DESELECTED) {
                isChecked = false;
            } else {
                isChecked = true;
            }
        }
    }

    /**
     * Shared by every typed editor's combos. The action command records which combo fired before
     * comboBoxAction runs.
     */
    private class TaskParameterComboListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            JComboBox combo = (JComboBox) e.getSource();
            String action = combo.getActionCommand();

            if (action.equals(OLD)) {
                isOldValue = true;
            } else if (action.equals(NEW)) {
                isOldValue = false;
            }

            comboBoxAction(combo);
        }
    }

    /**
     * OK with a validation message shows it, sets isCancelled and returns, so the dialog stays
     * open. OK without one clears isCancelled. Cancel sets isCancelled and returns to the default
     * card, so the getters report no replacement. Both of these paths dispose the dialog, which
     * ends the modal wait in showInDialog.
     */
    private class TaskParameterButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String action = e.getActionCommand();

            if (action.equals(OK)) {
                if (currentField.getErrorMessage() != null) {
                    JOptionPane.showMessageDialog(frame, currentField.getErrorMessage(), "Error!", JOptionPane.ERROR_MESSAGE);
                    isCancelled = true;

                    return;
                }

                isCancelled = false;
            } else if (action.equals(CANCEL)) {
                isCancelled = true;
                switchCard(DEFAULT_STRING);
            }

            dialog.dispose();
        }
    }

    /**
     * Enables OK only when the selection is non-empty and every row has the same type name as the
     * first. Example: two String rows give the String card with OK enabled, while a String row
     * plus an Integer row give the default card with OK disabled.
     */
    private class TaskParameterTableListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent evt) {
            String tmpStr, action = "";
            TaskParameter parm;

            selectedParameters = taskParameterInitTable.getSelectedRows();

            if ((selectedParameters != null) && !selectedParameters.isEmpty()) {
                isSelected = true;
                parm = (TaskParameter) selectedParameters.firstElement();
                action = parm.getParmTypeName();

                for (Enumeration e = selectedParameters.elements(); e.hasMoreElements();) {
                    parm = (TaskParameter) e.nextElement();
                    tmpStr = parm.getParmTypeName();

                    // The first mismatch settles the outcome, so the loop stops there.
                    if (!tmpStr.equals(action)) {
                        isSelected = false;
                        action = DEFAULT_STRING;

                        break;
                    }
                }
            } else {
                isSelected = false;
                action = DEFAULT_STRING;
            }

            // These resets act on the card being left, because currentField still points to it.
            // Match goes back to any; replace goes back to substring for string editors and exact
            // for the others.
            currentField.setOldComboIndex(0);

            if (currentField.getName().equals(STR_STRING)) {
                currentField.setNewComboIndex(1);
            } else {
                currentField.setNewComboIndex(0);
            }

            switchCard(action);
            // After the switch, the newly shown card's match combo is also reset to any.
            currentField.setOldComboIndex(0);
            enableControls();
        }
    }

    /**
     * Card with only a new value: the old value is the empty string, both strategies are -1 and
     * there is never an error, so the enable flags have no effect on it.
     */
    private class TaskParameterTextFieldBoolean extends JPanel implements TaskParameterFields {
        private JCheckBox value;

        public TaskParameterTextFieldBoolean() {
            super();
            setLayout(new FlowLayout());
            add(new JLabel(getText("replace.newvalue"), JLabel.RIGHT));
            value = (JCheckBox) add(new JCheckBox());
            // Stored in the outer class's checkBoxListener field.
            checkBoxListener = new TaskParameterCheckBoxListener();
            value.addItemListener(checkBoxListener);
        }

        public Object getOldValue() {
            return "";
        }

        public Object getNewValue() {
            // Reads the shared isChecked flag rather than querying the check box.
            return new Boolean(isChecked);
        }

        public void setOldValue() {
        }

        public void setNewValue() {
        }

        public int getOldComboIndex() {
            return -1;
        }

        public int getNewComboIndex() {
            return -1;
        }

        public void setOldComboIndex(int index) {
        }

        public void setNewComboIndex(int index) {
        }

        public String getName() {
            return BOOLEAN_STRING;
        }

        public String getErrorMessage() {
            return null;
        }

        public void enableControls(boolean isEnabled, boolean isOldComboEnabled, boolean isComboEnabled) {
        }
    }

    /**
     * Placeholder card with a fixed message, null values and -1 strategies. It is used when
     * nothing or mixed types are selected, and after Cancel.
     */
    private class TaskParameterTextFieldDefault extends JPanel implements TaskParameterFields {
        private JLabel label;

        public TaskParameterTextFieldDefault() {
            super();
            setLayout(new FlowLayout());
            label = new JLabel();
            label.setForeground(Color.black);
            label.setText(getText("replace.defaultMsg"));
            add(label);
        }

        public Object getOldValue() {
            return null;
        }

        public Object getNewValue() {
            return null;
        }

        public void setOldValue() {
        }

        public void setNewValue() {
        }

        public int getOldComboIndex() {
            return -1;
        }

        public int getNewComboIndex() {
            return -1;
        }

        public void setOldComboIndex(int index) {
        }

        public void setNewComboIndex(int index) {
        }

        public String getName() {
            return DEFAULT_STRING;
        }

        public String getErrorMessage() {
            return null;
        }

        public void enableControls(boolean isEnabled, boolean isOldComboEnabled, boolean isComboEnabled) {
        }
    }

    /**
     * Numeric editor backed by DoubleTextField, used for the float and double cards. Match offers
     * any or exact, and replace offers only exact.
     */
    private class TaskParameterTextFieldFloat extends JPanel implements TaskParameterFields {
        private TaskParameterComboListener comboListener;
        private JComboBox oldCombo, newCombo;
        private DoubleTextField oldValue, newValue;
        private JLabel label;
        private final String[] oldValueString = {getText("replace.anymatch"), getText("replace.exactmatch")};
        private final String[] newValueString = {getText("replace.exactreplace")};

        public TaskParameterTextFieldFloat() {
            super();
            setLayout(new AlignLayout());

            JPanel oldP = new JPanel(new BorderLayout());
            JPanel newP = new JPanel(new BorderLayout());

            comboListener = new TaskParameterComboListener();

            label = (JLabel) add(new JLabel(getText("replace.oldvalue"), JLabel.RIGHT));
            oldValue = new DoubleTextField(5);
            // The old field starts at 0.0, like the new field below.
            setOldValue();
            oldP.add(oldValue, BorderLayout.CENTER);
            oldCombo = new JComboBox(oldValueString);
            oldCombo.setSelectedIndex(0);
            oldCombo.addActionListener(comboListener);
            oldCombo.setActionCommand(OLD);
            oldP.add(oldCombo, BorderLayout.EAST);
            add(oldP);

            add(new JLabel(getText("replace.newvalue"), JLabel.RIGHT));
            newValue = new DoubleTextField(5);
            setNewValue();
            newP.add(newValue, BorderLayout.CENTER);
            newCombo = new JComboBox(newValueString);
            newCombo.addActionListener(comboListener);
            newCombo.setActionCommand(NEW);
            newP.add(newCombo, BorderLayout.EAST);
            add(newP);

            // Gives the match combo the replace combo's width so the two rows line up.
            oldCombo.setPreferredSize(new Dimension(newCombo.getPreferredSize().width, oldCombo.getPreferredSize().height));
        }

        public Object getOldValue() {
            return oldValue.getValue();
        }

        public Object getNewValue() {
            return newValue.getValue();
        }

        public void setOldValue() {
            oldValue.setText("0.0");
        }

        public void setNewValue() {
            newValue.setText("0.0");
        }

        public int getOldComboIndex() {
            return oldCombo.getSelectedIndex();
        }

        public int getNewComboIndex() {
            return newCombo.getSelectedIndex();
        }

        public void setOldComboIndex(int index) {
            oldCombo.setSelectedIndex(index);
        }

        public void setNewComboIndex(int index) {
            newCombo.setSelectedIndex(index);
        }

        public String getName() {
            return FLOAT_STRING;
        }

        /**
         * The new value must be non-empty, while the old value is required only under exact match
         * (index 1). Example: with index 0 and an empty old field, this returns null.
         */
        public String getErrorMessage() {
            if ((newValue.getText() == null) || (newValue.getText().length() == 0)) {
                return getText("replace.errormsg");
            }

            if ((oldCombo.getSelectedIndex() == 1) && ((oldValue.getText() == null) || (oldValue.getText().length() == 0))) {
                return getText("replace.errormsg");
            } else {
                return null;
            }
        }

        /**
         * The new-value field is not affected and stays enabled.
         */
        public void enableControls(boolean isEnabled, boolean isOldComboEnabled, boolean isComboEnabled) {
            oldValue.setEnabled(isEnabled);
            label.setEnabled(isEnabled);
            oldCombo.setEnabled(isOldComboEnabled);
            newCombo.setEnabled(isComboEnabled);
        }
    }

    /**
     * Numeric editor backed by LongTextField, used for the int and long cards, with the same combo
     * choices as the float editor.
     */
    private class TaskParameterTextFieldInt extends JPanel implements TaskParameterFields {
        private TaskParameterComboListener comboListener;
        private JComboBox oldCombo, newCombo;
        private LongTextField oldValue, newValue;
        private JLabel label;
        private final String[] oldValueString = {getText("replace.anymatch"), getText("replace.exactmatch")},
                newValueString = {getText("replace.exactreplace")};

        public TaskParameterTextFieldInt() {
            super();
            setLayout(new AlignLayout());

            JPanel oldP = new JPanel(new BorderLayout());
            JPanel newP = new JPanel(new BorderLayout());

            comboListener = new TaskParameterComboListener();

            label = (JLabel) add(new JLabel(getText("replace.oldvalue"), JLabel.RIGHT));
            oldValue = new LongTextField(5);
            // Both fields start at 0.
            setOldValue();
            oldP.add(oldValue, BorderLayout.CENTER);
            oldCombo = new JComboBox(oldValueString);
            oldCombo.setSelectedIndex(0);
            oldCombo.addActionListener(comboListener);
            oldCombo.setActionCommand(OLD);
            oldP.add(oldCombo, BorderLayout.EAST);
            add(oldP);

            add(new JLabel(getText("replace.newvalue"), JLabel.RIGHT));
            newValue = new LongTextField(5);
            setNewValue();
            newP.add(newValue, BorderLayout.CENTER);
            newCombo = new JComboBox(newValueString);
            newCombo.addActionListener(comboListener);
            newCombo.setActionCommand(NEW);
            newP.add(newCombo, BorderLayout.EAST);
            add(newP);

            oldCombo.setPreferredSize(new Dimension(newCombo.getPreferredSize().width, oldCombo.getPreferredSize().height));
        }

        public Object getOldValue() {
            return oldValue.getValue();
        }

        public Object getNewValue() {
            return newValue.getValue();
        }

        public void setOldValue() {
            oldValue.setText("0");
        }

        public void setNewValue() {
            newValue.setText("0");
        }

        public int getOldComboIndex() {
            return oldCombo.getSelectedIndex();
        }

        public int getNewComboIndex() {
            return newCombo.getSelectedIndex();
        }

        public void setOldComboIndex(int index) {
            oldCombo.setSelectedIndex(index);
        }

        public void setNewComboIndex(int index) {
            newCombo.setSelectedIndex(index);
        }

        public String getName() {
            return INT_STRING;
        }

        /**
         * Same rule as the float editor: an empty new value always fails, and an empty old value
         * fails only under exact match.
         */
        public String getErrorMessage() {
            if ((newValue.getText() == null) || (newValue.getText().length() == 0)) {
                return getText("replace.errormsg");
            }

            if ((oldCombo.getSelectedIndex() == 1) && ((oldValue.getText() == null) || (oldValue.getText().length() == 0))) {
                return getText("replace.errormsg");
            } else {
                return null;
            }
        }

        /**
         * The new-value field is not affected and stays enabled.
         */
        public void enableControls(boolean isEnabled, boolean isOldComboEnabled, boolean isComboEnabled) {
            oldValue.setEnabled(isEnabled);
            label.setEnabled(isEnabled);
            oldCombo.setEnabled(isOldComboEnabled);
            newCombo.setEnabled(isComboEnabled);
        }
    }

    /**
     * Text editor for the string and StringBuffer cards. It is the only editor with substring
     * match (index 2) and substring replace (index 1).
     */
    private class TaskParameterTextFieldString extends JPanel implements TaskParameterFields {
        private TaskParameterComboListener comboListener;
        private JComboBox oldCombo, newCombo;
        private JTextField oldValue, newValue;
        private JLabel label;
        private final String[] oldValueString = {getText("replace.anymatch"), getText("replace.exactmatch"), getText("replace.substringmatch")},
                newValueString = {getText("replace.exactreplace"), getText("replace.substringreplace")};

        public TaskParameterTextFieldString() {
            super();
            setLayout(new AlignLayout());

            JPanel oldP = new JPanel(new BorderLayout());
            JPanel newP = new JPanel(new BorderLayout());

            comboListener = new TaskParameterComboListener();

            label = (JLabel) add(new JLabel(getText("replace.oldvalue"), JLabel.RIGHT));
            // Both text fields start empty.
            oldValue = new JTextField();
            oldP.add(oldValue, BorderLayout.CENTER);
            oldCombo = new JComboBox(oldValueString);
            oldCombo.setSelectedIndex(0);
            oldCombo.addActionListener(comboListener);
            oldCombo.setActionCommand(OLD);
            oldP.add(oldCombo, BorderLayout.EAST);
            add(oldP);

            add(new JLabel(getText("replace.newvalue"), JLabel.RIGHT));
            newValue = new JTextField();
            newP.add(newValue, BorderLayout.CENTER);
            newCombo = new JComboBox(newValueString);
            newCombo.addActionListener(comboListener);
            newCombo.setActionCommand(NEW);
            newP.add(newCombo, BorderLayout.EAST);
            add(newP);

            oldCombo.setPreferredSize(new Dimension(newCombo.getPreferredSize().width, oldCombo.getPreferredSize().height));
        }

        public Object getOldValue() {
            return oldValue.getText();
        }

        public Object getNewValue() {
            return newValue.getText();
        }

        public void setOldValue() {
            oldValue.setText("");
        }

        public void setNewValue() {
            newValue.setText("");
        }

        public int getOldComboIndex() {
            return oldCombo.getSelectedIndex();
        }

        public int getNewComboIndex() {
            return newCombo.getSelectedIndex();
        }

        public void setOldComboIndex(int index) {
            oldCombo.setSelectedIndex(index);
        }

        public void setNewComboIndex(int index) {
            newCombo.setSelectedIndex(index);
        }

        public String getName() {
            return STR_STRING;
        }

        /**
         * Never reports an error, so empty old and new strings both pass OK.
         */
        public String getErrorMessage() {
            return null;
        }

        public void enableControls(boolean isEnabled, boolean isOldComboEnabled, boolean isComboEnabled) {
            oldValue.setEnabled(isEnabled);
            label.setEnabled(isEnabled);
            oldCombo.setEnabled(isOldComboEnabled);
            newCombo.setEnabled(isComboEnabled);
        }
    }
}
