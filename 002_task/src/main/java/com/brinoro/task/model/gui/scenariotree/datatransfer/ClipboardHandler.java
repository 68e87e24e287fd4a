package com.brinoro.task.model.gui.scenariotree.datatransfer;

import com.brinoro.task.model.AbstractInfoNode;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;

/**
 * This is a clipboard handler
 */
public class ClipboardHandler {
    private static ClipboardHandler instance = null;
    private Clipboard clipboard = null;

    /**
     * Standard default constructor
     */
    protected ClipboardHandler() {
        clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    /**
     * Get an instance of this object
     *
     * @return always the same instance per VM is returned
     */
    public static ClipboardHandler getInstance() {
        // Lazy creation without synchronization; calls from more than one thread at once could
        // create two instances.
        if (instance == null) {
            instance = new ClipboardHandler();
        }

        return instance;
    }

    /**
     * Determines if task node content is defined in the clipboard or not
     *
     * @param s the clipboard owner
     *
     * @return true if task node content is available in the clipboard
     */
    public boolean isContentDefined(ClipboardOwner s) {
        try {
            // Any failure, including the clipboard being unavailable, is treated as no content.
            return this.clipboard.isDataFlavorAvailable(TaskNodeTransferable.taskNodeFlavour);
        } catch (Throwable ex) {
            return false;
        }
    }

    /**
     * Clear the clipboard
     */
    public void clearContent() {
        // Replaces the system clipboard contents with an empty selection and gives up ownership.
        this.clipboard.setContents(new StringSelection(""), null);
    }

    /**
     * Get content set for TreeNodes
     *
     * @param s the clipboard owner
     *
     * @return the node in the content of the clipboard
     */
    public AbstractInfoNode[] getTreeNodeContent(ClipboardOwner s) {
        if (isContentDefined(s)) {
            try {
                // The cast assumes the flavour data is an AbstractInfoNode array, which holds when
                // it was set through setTreeNodeContent.
                AbstractInfoNode[] nodes = (AbstractInfoNode[]) clipboard.getData(TaskNodeTransferable.taskNodeFlavour);

                return nodes;
            } catch (Throwable e) {
                System.out.println("Warning: " + e.getMessage());

                return null;
            }
        }

        return null;
    }

    /**
     * Set content for TreeNodes. If content already is defined in the clipboard it is replaced
     *
     * @param s The clipboard owner
     * @param nodes a list of nodes associated with the owner
     */
    public void setTreeNodeContent(ClipboardOwner s, AbstractInfoNode[] nodes) {
        // A null array is ignored, so the clipboard keeps its current contents.
        if (nodes == null) {
            return;
        }

        this.clipboard.setContents(new TaskNodeTransferable(nodes), s);
    }
}
