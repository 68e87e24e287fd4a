package com.brinoro.task.model.gui.objectprops.paramcomp;

import com.brinoro.task.model.TaskParameter;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

import se.pureit.swing.util.PureSwingUtil;

/**
 * TaskParameterStringField provides a component for use
 * in a TaskObjectPanel for task parameters of types
 * String and StringBuffer.
 *
 * @see TaskParameter
 */
public class TaskParameterStringField extends AbstractTaskTextParameterField {

	protected JTextComponent createEditTextField() {
		JTextArea editor = new JTextArea(1, 0) {
			public boolean isManagingFocus() {
				return false;
			}

			public void scrollRectToVisible(Rectangle aRect) {
				// Scrolling is intentionally disabled
			}
		};
		PureSwingUtil.setFocusTraversalForTab(editor);
		editor.setLineWrap(true);

		Border border = UIManager.getBorder("TextField.border");
		editor.setBorder(border);
		// Enter is bound to commit the text rather than insert a newline.
		addActionListener(editor);
		return editor;
	}

	public void addActionListener(final JTextComponent textComp) {
		final String actionName = "MyAction";
		textComp.getInputMap(JComponent.WHEN_FOCUSED).put(
		KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), actionName);
		textComp.getActionMap().put(
		actionName,
		new TextAction(actionName) {
			public void actionPerformed(ActionEvent evt) {
				// Stores the text and then redisplays it, so the field shows the value as stored.
				TaskParameterStringField.this.setValue(textComp.getText());
				TaskParameterStringField.this.setDisplayValue();
			}
		});
	}

	/**
	 * Always stores a StringBuffer, even when the parameter was given a String.
	 */
	public TaskParameter getTaskParameter() {
		setValue(new StringBuffer(textComp.getText()));
		return taskParm;
	}
	
	/**
	 * Inserts the string value into the current
	 * task parameter component. It should act as if
	 * it was typed into the field, i.e. replace
	 * text if selected and insert at current index
	 * @param str string to be inserted
	 */
	public void insertParamGeneratorString(String str) {
		// Acts like typing: it replaces any selected text, then stores the whole text.
		textComp.replaceSelection(str);
		setValue(textComp.getText());
	}	
	
}
