/*
 * Stand-in for the maker's se.pureit.swing.textfield TimeTextField, which no registry serves:
 * a duration typed as hours : minutes : seconds in three number fields, read and set as a total
 * number of seconds. It is a panel, not a JTextField.
 */
package se.pureit.swing.textfield;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TimeTextField extends JPanel {

    private final IntegerTextField[] fields = {new IntegerTextField(3), new IntegerTextField(2), new IntegerTextField(2)};

    public TimeTextField() {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                add(new JLabel(":"));
            }
            add(fields[i]);
        }
    }

    public int getTotalSeconds() {
        return fields[0].getIntValue() * 3600 + fields[1].getIntValue() * 60 + fields[2].getIntValue();
    }

    public void setTotalSeconds(int seconds) {
        fields[0].setText(String.valueOf(seconds / 3600));
        fields[1].setText(String.format("%02d", seconds / 60 % 60));
        fields[2].setText(String.format("%02d", seconds % 60));
    }

    public void setEditable(boolean editable) {
        for (IntegerTextField f : fields) {
            f.setEditable(editable);
        }
    }

    /** Enter in any of the three fields fires l. */
    public void addActionListener(ActionListener l) {
        for (IntegerTextField f : fields) {
            f.addActionListener(l);
        }
    }

    public void setToolTipText(String text) {
        super.setToolTipText(text);
        for (IntegerTextField f : fields) {
            f.setToolTipText(text);
        }
    }
}
