/*
 * Wraps another icon, taking its size, and paints it unchanged. When check is set, a green check
 * mark is drawn over it, with its points and line width scaled to the icon's size.
 */
package com.brinoro.task.model.gui.objectprops.paramcomp;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * Paints another icon and, while check is set, a green check mark over its upper part: the value
 * uses a parameter generator.
 */
class ParamIcon implements Icon {

  private final Icon icon;
  private boolean check;

  ParamIcon(Icon icon) {
    this.icon = icon;
  }

  void setCheck(boolean check) {
    this.check = check;
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    icon.paintIcon(c, g, x, y);
    if (check) {
      int w = getIconWidth();
      int h = getIconHeight();
      // Drawing happens on a copy of the graphics, so the antialiasing, colour and stroke set here
      // do not carry over to later painting.
      Graphics2D g2 = (Graphics2D) g.create();
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setColor(new Color(0, 150, 0));
      g2.setStroke(new BasicStroke(Math.max(1.5f, w / 8f)));
      // For a 16 by 16 icon the points are (4,4), (7,8) and (12,1) from the icon's corner, and the
      // stroke is max(1.5, 2) = 2.
      g2.drawPolyline(new int[] {x + w / 4, x + w * 9 / 20, x + w * 4 / 5},
                      new int[] {y + h * 3 / 10, y + h / 2, y + h / 10}, 3);
      g2.dispose();
    }
  }

  public int getIconWidth() {
    return icon.getIconWidth();
  }

  public int getIconHeight() {
    return icon.getIconHeight();
  }
}
