/*
 * Header strip for the props panels: one label at the top-left shows a title and an optional icon.
 * The label uses a bold font two points larger than the look-and-feel's label font.
 */
package com.brinoro.task.model.gui.objectprops;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import se.pureit.swing.util.PureSwingUtil;

/**
 * A base panel for header, title and icon for the 
 * ObjectProps panels.
 */
public class ObjectPropsHeaderPane extends JPanel {

	private JLabel headerLabel;
	
	public ObjectPropsHeaderPane() {
		init();
	}

	private void init() {
		setLayout(new BorderLayout());
		
		add(initHeaderPanel(),BorderLayout.NORTH);

		setMaximumSize(new Dimension(100,200));
	}

	/**
	 * headerLabel exists once the constructor has run init, so setTitle and setIcon can be called
	 * at any time afterwards.
	 */
	public void setTitle(String title) {
		headerLabel.setText(title);
	}

	public void setIcon(Icon icon) {
		headerLabel.setIcon(icon);
	}

	/**
	 * Creates a panel with label to display header text.
	 * @return Panel with header.
	 */
	private JPanel initHeaderPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		
		headerLabel = PureSwingUtil.createAALabel();
		// Derived from the UIManager label font, so it follows the current look and feel; for
		// example, a 12-point font becomes 14-point bold.
		Font font = UIManager.getFont("Label.font");
        font = font.deriveFont(Font.BOLD, font.getSize() + 2);
        headerLabel.setFont(font);
		headerLabel.setOpaque(false);
		// Ten pixels of space below separate the title from the panel content under it.
		headerLabel.setBorder(BorderFactory.createEmptyBorder(5,5,10,5));
		headerLabel.setMinimumSize(new Dimension(100,0));
		panel.add(headerLabel, BorderLayout.WEST);		
		
		return panel;
	}
}
