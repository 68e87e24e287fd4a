/*
 * Supplies the debug view's glyph icons for the current position, a breakpoint, and both at once.
 * Each getter passes a fixed resource path to the shared IconFactory instance on each call, so no
 * icon is held in this class.
 */
package com.brinoro.task.model.gui.debug;

import javax.swing.Icon;

import se.pureit.swing.icons.IconFactory;

/**
 * Class keeping record of the debug Icons.
 */
public final class DebugIcons {

    private static final String CURRENT_ICON =
        "/com/brinoro/task/model/gui/debug/icons/pcglyph.gif";

    private static final String BREAK_ICON =
        "/com/brinoro/task/model/gui/debug/icons/breakpointglyph.gif";

    /**
     * Separate combined glyph, so a spot that is both current and a breakpoint shows both marks.
     */
    private static final String CURRENT_BREAK_ICON =
        "/com/brinoro/task/model/gui/debug/icons/breakpoint+pcglyph.gif";

    /**
     * @return Icon
     */
    public static Icon getCurrentIcon() {
        return IconFactory.getInstance().getIcon(CURRENT_ICON);
    }

    /**
     * @return Icon
     */
    public static Icon getBreakIcon() {
        return IconFactory.getInstance().getIcon(BREAK_ICON);
    }

    /**
     * @return Icon
     */
    public static Icon getCurrentBreakIcon() {
        return IconFactory.getInstance().getIcon(CURRENT_BREAK_ICON);
    }
}
