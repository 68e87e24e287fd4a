package com.brinoro.task.log.gui.textview;

/**
 * The text view LogTextPanel shows: the read-only LogTextAreaView, one rendered line per log row.
 */
public class LogTextPaneView
    extends LogTextAreaView
{
}
