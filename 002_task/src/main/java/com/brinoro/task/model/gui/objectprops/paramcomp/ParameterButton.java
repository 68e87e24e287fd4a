/*
 * Dots button, sized to a text field's height, whose icon is wrapped in a ParamIcon so that
 * setPaintCheck can toggle its check drawing.
 */
package com.brinoro.task.model.gui.objectprops.paramcomp;

import javax.swing.JTextField;

import se.pureit.swing.util.DotsButton;

public class ParameterButton extends DotsButton {

  private final static String ICON_PATH = "/se/pureit/swing/icons/util/dots.png";
  private ParamIcon icon;
  private static int iconSize = 9;

  static {
    // The preferred height of a one-character text field is measured once, when the class loads,
    // and it sets the button size.
    JTextField dummy = new JTextField("X");
    iconSize = dummy.getPreferredSize().height;
  }

  public ParameterButton() {
    super(iconSize);
    icon = new ParamIcon(getIcon());
    setIcon(icon);
  }

  public void setPaintCheck(boolean check) {
    icon.setCheck(check);
    repaint();
  }

}
