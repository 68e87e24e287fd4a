/*
 * Stand-in for the maker's com.ideit.util.TreeHtmlViewer, which no registry serves: prints a
 * Swing tree as nested HTML lists, each node with the CSS class that getStyle gives.
 */
package com.ideit.util;

import java.io.PrintWriter;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

public class TreeHtmlViewer {

    /** The CSS class of a node, or null for none. */
    public String getStyle(TreeNode node) {
        return null;
    }

    public void print(TreeNode node, PrintWriter writer) {
        String style = getStyle(node);
        writer.print(style == null ? "<li>" : "<li class=\"" + style + "\">");
        writer.print(node);
        if (node.getChildCount() > 0) {
            writer.println("<ul>");
            for (Enumeration<? extends TreeNode> e = node.children(); e.hasMoreElements();) {
                print(e.nextElement(), writer);
            }
            writer.print("</ul>");
        }
        writer.println("</li>");
    }
}
