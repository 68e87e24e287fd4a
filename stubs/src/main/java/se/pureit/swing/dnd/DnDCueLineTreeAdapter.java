/*
 * Stand-in for the maker's se.pureit.swing.dnd DnDCueLineTreeAdapter, which no registry serves:
 * drag and drop of DefaultMutableTreeNodes within a JTree, or between trees that have such an
 * adapter. While dragging, the tree draws a cue line where the node would go (or marks the node
 * it would go into); subclasses say which drops are acceptable and carry them out. Ctrl copies.
 */
package se.pureit.swing.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public abstract class DnDCueLineTreeAdapter extends TransferHandler {

    private static final DataFlavor NODE_FLAVOR = new DataFlavor(
            DataFlavor.javaJVMLocalObjectMimeType + ";class=" + Drag.class.getName(), "Tree node");

    protected JTree jtree;

    public DnDCueLineTreeAdapter(JTree jtree) {
        this.jtree = jtree;
        jtree.setDragEnabled(true);
        jtree.setDropMode(DropMode.ON_OR_INSERT);
        jtree.setTransferHandler(this);
    }

    /**
     * Whether sourceNode may go to targetIndex among the children of targetParentNode. sourceNode
     * is null when the dragged node is not known yet. A node cannot be moved into itself or below
     * itself.
     */
    protected boolean isDropAcceptable(DefaultMutableTreeNode sourceNode, DefaultMutableTreeNode targetParentNode,
            int targetIndex, boolean isCopy, boolean isLocalDrop) {
        return sourceNode == null || isCopy || !isLocalDrop || !sourceNode.isNodeDescendant(targetParentNode);
    }

    /** Puts sourceNode, or a copy of it, at targetIndex among the children of targetParentNode. */
    protected abstract void drop(DefaultMutableTreeNode sourceNode, DefaultMutableTreeNode targetParentNode,
            int targetIndex, boolean isCopy, boolean isLocalDrop);

    public int getSourceActions(JComponent c) {
        return COPY_OR_MOVE;
    }

    protected Transferable createTransferable(JComponent c) {
        TreePath path = jtree.getSelectionPath();
        if (path == null || !(path.getLastPathComponent() instanceof DefaultMutableTreeNode)) {
            return null;
        }
        return new Drag((DefaultMutableTreeNode) path.getLastPathComponent(), jtree);
    }

    public boolean canImport(TransferSupport support) {
        if (!support.isDrop() || !support.isDataFlavorSupported(NODE_FLAVOR)) {
            return false;
        }
        TreePath path = ((JTree.DropLocation) support.getDropLocation()).getPath();
        if (path == null || !(path.getLastPathComponent() instanceof DefaultMutableTreeNode)) {
            return false;
        }
        Drag drag = getDrag(support);
        return isDropAcceptable(drag == null ? null : drag.node, (DefaultMutableTreeNode) path.getLastPathComponent(),
                getTargetIndex(support), support.getDropAction() == COPY, drag == null || drag.tree == jtree);
    }

    public boolean importData(TransferSupport support) {
        Drag drag = getDrag(support);
        if (drag == null || !canImport(support)) {
            return false;
        }
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) ((JTree.DropLocation) support.getDropLocation())
                .getPath().getLastPathComponent();
        drop(drag.node, parent, getTargetIndex(support), support.getDropAction() == COPY, drag.tree == jtree);
        return true;
    }

    /** The child index of the drop; a drop on a node goes after its last child. */
    private static int getTargetIndex(TransferSupport support) {
        JTree.DropLocation location = (JTree.DropLocation) support.getDropLocation();
        int index = location.getChildIndex();
        return index >= 0 ? index : ((DefaultMutableTreeNode) location.getPath().getLastPathComponent()).getChildCount();
    }

    private static Drag getDrag(TransferSupport support) {
        try {
            return (Drag) support.getTransferable().getTransferData(NODE_FLAVOR);
        } catch (Exception e) {
            return null;
        }
    }

    /** The dragged node and the tree it comes from. */
    private static class Drag implements Transferable {
        final DefaultMutableTreeNode node;
        final JTree tree;

        Drag(DefaultMutableTreeNode node, JTree tree) {
            this.node = node;
            this.tree = tree;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] {NODE_FLAVOR};
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return NODE_FLAVOR.equals(flavor);
        }

        public Object getTransferData(DataFlavor flavor) {
            return this;
        }
    }
}
