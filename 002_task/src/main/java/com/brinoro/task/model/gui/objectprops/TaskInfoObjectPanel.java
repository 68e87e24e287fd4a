/*
 * Shows the details of one task node for reading only. A top row holds the verified status icons,
 * the name and the class, and below it a card shows either the description and general info or the
 * error message. setObject fills all of these from the node and chooses the card by whether the
 * node is verified. Every text component is non-editable, and nothing here writes back to the
 * node.
 */
package com.brinoro.task.model.gui.objectprops;

import com.brinoro.task.model.TaskNode;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import se.pureit.swing.icons.StdIconFactory;
import se.pureit.swing.layout.AlignLayout;
import se.pureit.swing.layout.CardPanel;
import se.pureit.swing.util.TitledSeparator;
import se.pureit.util.i18n.I18N;

/**
 * Holds information about the Task.
 */
public class TaskInfoObjectPanel extends JPanel {

	/**
	 * Switches between OBJECT_PANEL and ERROR_PANEL; it shows the first card added until setObject
	 * picks one.
	 */
	private CardPanel cardPanel;
	/**
	 * Both icons are always shown, and setObject enables exactly one of them so the other appears
	 * greyed out. Before any node is set, the error icon is the enabled one.
	 */
	private JLabel verified;
	private JLabel notVerified;
	private JTextField name; // Task name
	private JTextField taskClass; // Task java class
	private JTextArea description; // Task description
	private JTextArea info; // Task info
	private JTextArea errorMessage; // If not verified - error message

	private static final String OBJECT_PANEL = "object";
	private static final String ERROR_PANEL  = "error";
	
	public TaskInfoObjectPanel() {
		init();
	}

	private void init() {
		setLayout(new BorderLayout());

		cardPanel = new CardPanel();
		cardPanel.add(OBJECT_PANEL,initTextPanel());
		cardPanel.add(ERROR_PANEL,initErrorPanel());

		add(initPropsPanel(), BorderLayout.NORTH);
		add(cardPanel, BorderLayout.CENTER);
    }

	protected JPanel initPropsPanel() {
		JPanel panel = new JPanel(new AlignLayout());

		JLabel label;

		// Label texts come from I18N through getText, with a colon appended.
		label = new JLabel(getText("taskInfo.verified")+":", SwingConstants.RIGHT); 

		panel.add(label);
		Box statBox = Box.createHorizontalBox();
		verified = new JLabel(StdIconFactory.getIconFromCollection("Ok"));
		verified.setEnabled(false);
		statBox.add(verified);
		notVerified = new JLabel(StdIconFactory.getIconFromCollection("Error"));
		notVerified.setEnabled(true);
		statBox.add(notVerified);
		panel.add(statBox);

		label = new JLabel(getText("taskInfo.name")+":",SwingConstants.RIGHT); 
		panel.add(label);
		name = new JTextField(20);
		name.setEditable(false);
		panel.add(name);

		label = new JLabel(getText("taskInfo.class")+":", SwingConstants.RIGHT); 
		panel.add(label);
		taskClass = new JTextField(20);
		taskClass.setEditable(false);
		panel.add(taskClass);

		return panel;
	}

	protected JPanel initTextPanel() {
		JPanel panel = new JPanel(new BorderLayout());

		TitledSeparator heading1 = new TitledSeparator(getText("taskInfo.description"));
		panel.add(heading1, BorderLayout.NORTH);

		description = new JTextArea(4, 20);
		description.setEditable(false);
		JScrollPane scroll = new JScrollPane(description, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		info = new JTextArea(6, 20);
		info.setEditable(false);
		JScrollPane scroll2 = new JScrollPane(info, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// Description and info sit in a split pane so the height can be shared between them by
		// dragging the 5-pixel divider.
		JSplitPane vSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scroll, scroll2);
		vSplit.setDividerSize(5);

		panel.add(vSplit, BorderLayout.CENTER);

		return panel;
	}

	protected JPanel initErrorPanel() {
		JPanel panel = new JPanel(new BorderLayout());

		panel.setBorder(BorderFactory.createTitledBorder(getText("taskInfo.error")));
		errorMessage = new JTextArea();
		// Wrapping at word boundaries lets long error text fit the panel width instead of needing
		// horizontal scrolling.
		errorMessage.setLineWrap(true);
		errorMessage.setWrapStyleWord(true);
		errorMessage.setEditable(false);
		errorMessage.setBackground(Color.lightGray);
		
		errorMessage.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createEtchedBorder(),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		panel.add(errorMessage, BorderLayout.CENTER);

		return panel;
	}

	/**
	 * Looks up the text for the key in the resources tied to this class.
	 */
	private String getText(String key) {
		return I18N.getString(TaskInfoObjectPanel.class, key);
	}

	public void setObject(TaskNode obj) {
		// A null node is ignored, and the panel keeps showing the previous task.
		if (obj == null) {
			return;
		}
		verified.setEnabled(obj.isVerified());
		notVerified.setEnabled(!obj.isVerified());
		name.setText(obj.getName());
		taskClass.setText(obj.getClassPath());

		// Example: an unverified node clears the description and info, fills in its error message
		// and shows ERROR_PANEL. A verified node clears the error text instead. Setting the caret
		// to 0 shows long text from its start.
		if (obj.isVerified()) {
			description.setText(obj.getDescription());
			description.setCaretPosition(0);
			info.setText(obj.getGeneralInfo());
			info.setCaretPosition(0);
			errorMessage.setText("");
			cardPanel.showCard(OBJECT_PANEL);
		} else {
			description.setText("");
			info.setText("");
			errorMessage.setText(obj.getErrorMsg());
			errorMessage.setCaretPosition(0);
			cardPanel.showCard(ERROR_PANEL);
		}
	}
}
