/*
 * Stand-in for the maker's com.ideit.swing.web WebTreeCellRenderer, which no registry serves: shows a
 * node of a WebTree as its resource's URL, in red when the resource failed; the URL's protocol and
 * host are left off for resources on the origin's host.
 */
package com.ideit.swing.web;

import com.ideit.web.Resource;
import com.ideit.web.WebTree;

import java.awt.Color;
import java.awt.Component;
import java.net.URL;
import java.util.Objects;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class WebTreeCellRenderer extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (tree.getModel() instanceof WebTree) {
            WebTree web = (WebTree) tree.getModel();
            Resource resource = web.getResource(value);
            URL url = resource.getUrl();
            boolean local = value != web.getRoot()
                    && Objects.equals(url.getAuthority(), web.getResource(web.getRoot()).getUrl().getAuthority());
            setText(local ? url.getFile() : url.toString());
            if (resource.getState() == Resource.FAILED) {
                setForeground(Color.RED);
            }
        }
        return this;
    }
}
