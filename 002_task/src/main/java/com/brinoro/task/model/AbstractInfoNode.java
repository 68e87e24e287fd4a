/*
 * Named Swing tree node with optional client data that is not serialized. toString returns the
 * name, so the name is what a tree displays.
 */
package com.brinoro.task.model;

import javax.swing.tree.DefaultMutableTreeNode;

import se.pureit.util.i18n.I18N;

public abstract class AbstractInfoNode extends DefaultMutableTreeNode
    implements Cloneable
{
    private String              name;
    private transient Object    clientData;

    public AbstractInfoNode(String name)
    {
        super(name);
        this.name = name;
    }

    public String getName() { return name; }
    /**
     * Changes only the name field; the user object passed to the superclass constructor keeps the
     * old name.
     */
    public void   setName(String name) { this.name = name; }

    public void    setClientData(Object data)  { clientData = data;  }
    public Object  getClientData()             { return clientData;  }

    public void    clear()
    {
        setName("");
    }

    public abstract boolean isLeaf();

    protected static String getText(String key) {
        return I18N.getString(AbstractInfoNode.class, key);
    }

    public String toString() { return name; }

    public Object clone()
    {
        // The copy keeps the name but drops the client data.
        AbstractInfoNode newNode  = (AbstractInfoNode)super.clone();
        newNode.clientData        = null;
        return newNode;
    }
}
