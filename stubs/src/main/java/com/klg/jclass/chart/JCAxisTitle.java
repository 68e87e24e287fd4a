/* Stand-in for the commercial chart library com.klg.jclass.chart JCAxisTitle, which no registry
   serves: the text beside an axis, turned by rotation * 90 degrees (3: read from bottom to top). */
package com.klg.jclass.chart;

public class JCAxisTitle {
    private final String text;
    private int rotation;

    public JCAxisTitle(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    /** Accepted for the callers: the stand-in always puts a title outside its axis, centred. */
    public void setPlacement(int placement) {
    }
}
