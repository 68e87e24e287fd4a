package com.brinoro.task.model.gui.objectprops.paramcomp;

import com.brinoro.task.model.TaskParameter;

import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

import se.pureit.swing.util.PureSwingUtil;

/**
 * TaskParameterStringBufferField shows and allows modifications of objects
 * of type StringBuffer.
 *
 * @see TaskParameter
 */
public class TaskParameterStringBufferField extends AbstractTaskTextParameterField {

	private static final Font MONOSPACED = Font.decode("Monospaced");

	protected JTextComponent createEditTextField() {
		// The one-row area wraps lines instead of scrolling; focus is not managed by the area, and
		// scrolling is disabled so the surrounding layout never shifts.
		JTextArea editor = new JTextArea(1, 0) {
			public boolean isManagingFocus() {
				return false;
			}

			public void scrollRectToVisible(Rectangle aRect) {
				// Scrolling is intentionally disabled
			}
		};
		// Tab moves focus to the next component instead of inserting a tab character.
		PureSwingUtil.setFocusTraversalForTab(editor);
		editor.setLineWrap(true);

		Border border = UIManager.getBorder("TextField.border");
		editor.setBorder(border);

		// Use Monospaced font in editor
		editor.setFont(MONOSPACED);
		
		return editor;
	}

	/**
	 * Wraps the current text in a new StringBuffer so the parameter holds that type.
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
		// Acts like typing: it replaces any selected text, then stores the whole text as a String.
		textComp.replaceSelection(str);
		setValue(textComp.getText());
	}	
	
}
