package com.brinoro.task.log.gui;

import com.brinoro.task.api.TaskLog;
import com.brinoro.task.log.Log;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * Class for renderer which converts Log data to formated text data. This class
 * also support coloring of text.
 */
public class LogRenderer {

    /**
     * Every style gets the same name plus its index, so the error styles reuse the names of the
     * normal ones in the context.
     */
    private static final String LOG_STYLE_NAME = "LOG_STYLE";

    /**
     * Not read anywhere in this class.
     */
    private static int ERROR_TYPE = 5;

    /**
     * Style data is static and built by the first renderer; later instances share it.
     */
    private static Color defFgColor;

    private static Color defBgColor;

    private static Color defBgColorAlt;

    private static Font defFont;
    
    private static StyleContext cntx;

    private static Style[] styles;

    private static Style[] errorStyles;

    Style style;

    StringBuffer strBuf = new StringBuffer();

    /**
     * Constructs a log renderer.
     */
    public LogRenderer() {
        // Lazily builds the shared styles once, on the first construction.
        if (cntx == null) {
            initStyles();
        }
    }

    /**
     * Initiates styles and default colors.
     */
    protected void initStyles() {
        cntx = new StyleContext();
        defFgColor = UIManager.getColor("TextArea.foreground");
        defBgColor = UIManager.getColor("TextArea.background");
        // Light grey alternative background for rows that are drawn differently.
        defBgColorAlt = new Color(243, 243, 243);
        Style rootStyle = cntx.getStyle(StyleContext.DEFAULT_STYLE);
        defFont = UIManager.getFont("TextArea.font");
        // The look and feel may give no font, in which case the root style's defaults stay.
        if (defFont != null) {
            StyleConstants.setFontFamily(rootStyle, defFont.getFamily());
            StyleConstants.setFontSize(rootStyle, defFont.getSize());
        }
        // Arrays are indexed by the column type constants, 0 to NO_OF_TYPES-1.
        styles = new Style[LogTableModel.NO_OF_TYPES];
        errorStyles = new Style[LogTableModel.NO_OF_TYPES];
        for (int i = 0; i < LogTableModel.NO_OF_TYPES; i++) {
            styles[i] = cntx.addStyle(LOG_STYLE_NAME + i, rootStyle);
            StyleConstants.setBackground(styles[i], defBgColor);

            errorStyles[i] = cntx.addStyle(LOG_STYLE_NAME + i, rootStyle);
            StyleConstants.setBackground(errorStyles[i], defBgColor);
            // Error styles differ only by a red foreground.
            StyleConstants.setForeground(errorStyles[i], Color.red);
        }
    }

    /**
     * Getter for style context.
     * 
     * @return returns style context.
     */
    public StyleContext getStyleContext() {
        return cntx;
    }

    /**
     * Getter for default font.
     * 
     * @return returns default font.
     */
    public Font getDefaultFont() {
        return defFont;
    }

    /**
     * Getter for default background color.
     * 
     * @return returns default background color.
     */
    public Color getDefaultBackground() {
        return defBgColor;
    }

    /**
     * Getter for alternative background color.
     * 
     * @return returns alternative background color.
     */
    public Color getDefaultBackgroundAlt() {
        return defBgColorAlt;
    }

    /**
     * Getter for background color.
     * 
     * @return returns background color.
     */
    public Color getBackground() {
        // Uses the style chosen by the last render; before any render the style is null.
        return StyleConstants.getBackground(style);
    }

    /**
     * Getter for foreground color.
     * 
     * @return returns foreground color.
     */
    public Color getForeground() {
        return StyleConstants.getForeground(style);
    }

    /**
     * Getter for rendered string value.
     * 
     * @return returns rendered string value.
     */
    public String getStringValue() {
        return strBuf.toString();
    }

    /**
     * Getter for rendered char array value.
     * 
     * @return returns rendered char array value.
     */
    public char[] getCharArray() {
        char[] result = new char[strBuf.length()];
        strBuf.getChars(0, strBuf.length(), result, 0);
        return result;
    }

    /**
     * Getter for style.
     * 
     * @return returns style.
     */
    public Style getStyle() {
        return style;
    }

    /**
     * Renders data.
     * 
     * @param model
     *                table model
     * @param value
     *                value
     * @param row
     *                row
     * @param column
     *                column
     */
    public void render(LogTableModel model, Object value, int row, int column) {
        int type = model.getType(column);
        // Picks the normal style for the column type; the level column may switch to the error
        // style below.
        style = styles[type];
        
        strBuf.setLength(0);
        switch (type) {
        case LogTableModel.RUNTIME_ID_TYPE:
            strBuf.append(value);
            break;
        case LogTableModel.TASK_PATH_TYPE:
            strBuf.append(value);
            break;
        case LogTableModel.LEVEL_TYPE:
            int level = ((Integer)value).intValue();
            // ERROR (40000) and FATAL levels are drawn in the red error style.
            if (level == TaskLog.LOG_ERROR || level == Log.LOG_FATAL) {
                style = errorStyles[type];
            }
            strBuf.append('[');
            strBuf.append(LogFormatUtils.formatLevel((Integer) value));
            strBuf.append(']');
            break;
        case LogTableModel.MSG_TYPE:
            appendAndReplaceTab(strBuf, (String) value);
            break;
        case LogTableModel.TIME_TYPE:
            strBuf.append(LogFormatUtils.formatDate((Long) value));
            break;
        }
        // A trailing space separates this cell from the next one in the rendered line.
        strBuf.append(' ');
        

    }

    /**
     * Each tab becomes a fixed eight spaces, not space up to the next tab stop.
     */
    private void appendAndReplaceTab(StringBuffer buf, String str) {
        // Replace tabs with spaces
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '\t') {
                buf.append("        ");
            } else {
                buf.append(c);
            }
        }
    }

}
