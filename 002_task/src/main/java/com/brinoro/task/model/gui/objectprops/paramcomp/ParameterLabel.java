/*
 * Read-only counterpart of the parameter button. It is a label with a dots icon, wrapped in a
 * ParamIcon for check toggling. It stays square at the height of the component it sits beside.
 */
package com.brinoro.task.model.gui.objectprops.paramcomp;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;

import se.pureit.swing.icons.IconFactory;

public class ParameterLabel extends JLabel {

  private final static String ICON_PATH = "/se/pureit/swing/icons/util/dots.png";
  private final JComponent comp;
  private ParamIcon icon;

  public ParameterLabel(JComponent component) {
    super(IconFactory.getInstance().getIcon(ICON_PATH));
    this.comp = component;
    icon = new ParamIcon(getIcon());
    setIcon(icon);
  }

  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

  public Dimension getMaximumSize() {
    return getPreferredSize();
  }

  public Dimension getPreferredSize() {
    // For example, a neighbour 18 pixels tall gives an 18 by 18 label; the minimum and maximum
    // sizes return the same, so layouts cannot stretch it.
    int height = comp.getPreferredSize().height;
    return new  Dimension(height, height);
  }

  public void setPaintCheck(boolean check) {
    icon.setCheck(check);
    repaint();
  }

}
