package com.brinoro.task.model.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Test helper: the editor started through its main window class, and ways to drive it on the
 * event thread as a user would. Needs a display (the tests run under xvfb-run).
 */
public class EditorFixture {
    public final ScenarioEditor editor;

    public EditorFixture() throws Exception {
        // The editor is built and shown on the event thread, like every other touch of it in these
        // tests.
        editor = onEdt(() -> {
            ScenarioEditor e = new ScenarioEditor();
            e.setVisible(true);
            return e;
        });
    }

    /** Runs code on the event thread and gives back its result. */
    public static <T> T onEdt(Callable<T> code) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> error = new AtomicReference<Exception>();
        // invokeAndWait throws an Error when called on the event thread itself, so onEdt must only
        // be called from other threads.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(code.call());
            } catch (Exception e) {
                // Exceptions are carried back and rethrown on the calling thread. Errors such as
                // failed assertions escape the runnable and arrive wrapped by invokeAndWait
                // instead.
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /** Runs a command of the actions file, as its menu item or toolbar button does. */
    public void command(String id) throws Exception {
        onEdt(() -> {
            // The action gets a null event, so it must not read its event.
            editor.actionManager.getAction(id).actionPerformed(null);
            return null;
        });
    }

    /**
     * Waits until a dialog with a button of that text shows, and presses the button. Start it
     * before the action that opens a modal dialog, from another thread than the event thread.
     */
    public static Thread pressInDialog(String buttonText) {
        Thread t = new Thread(() -> {
            // Polls every 50 ms for up to 10 s. If no button ever matches, the thread ends without
            // a click or a failure.
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        AbstractButton b = find((Container) w, buttonText);
                        if (b != null) {
                            // Only the first match is clicked, once. The click is queued, so it
                            // runs inside the modal dialog's own event loop.
                            SwingUtilities.invokeLater(b::doClick);
                            return;
                        }
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        t.start();
        return t;
    }

    /** The first button with that text below c. */
    public static AbstractButton find(Container c, String text) {
        for (Component child : c.getComponents()) {
            // text.equals rather than the button's text, so buttons without text are passed over;
            // text itself must not be null.
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            // Depth first in component order, so the match nearest the top of the hierarchy is not
            // always the one returned.
            if (child instanceof Container) {
                AbstractButton b = find((Container) child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Waits for queued event-thread work, e.g. after a background load or save. */
    public static void settle() throws Exception {
        // Work queued before the empty call below has run when it returns. Background work that
        // queues later than 300 ms is not covered.
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(() -> { });
    }

    public void close() throws Exception {
        onEdt(() -> {
            editor.dispose();
            return null;
        });
    }
}
