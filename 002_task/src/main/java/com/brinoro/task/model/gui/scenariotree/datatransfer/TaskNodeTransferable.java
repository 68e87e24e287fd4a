/*
 * Wraps an array of AbstractInfoNode so it can travel through the clipboard or a drag. Two flavors
 * are offered, one built from the node class and one a JVM-local object reference, and either
 * yields the stored array.
 */
package com.brinoro.task.model.gui.scenariotree.datatransfer;

import com.brinoro.task.model.AbstractInfoNode;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Arrays;
import java.util.List;

/**
 * This is a Transferable that handles arrays of <code>AbstractInfoNode</code>
 * See java.awt.datatransfer.Transferable
 */
public class TaskNodeTransferable
   implements Transferable
{
    /**
     * Class-based flavor; ClipboardHandler checks for and reads clipboard data with this one.
     */
    protected static DataFlavor taskNodeFlavour = new DataFlavor(AbstractInfoNode.class,
						             "Task Node");

    /**
     * Local reference flavor of the same class, for transfers within one JVM.
     */
    protected static DataFlavor localTaskNodeFlavour =
	new DataFlavor("application/x-java-jvm-local-objectref; class="+AbstractInfoNode.class.getName(),
		       "Local Task Node");

    private static DataFlavor[] supportedFlavors = {taskNodeFlavour,localTaskNodeFlavour};

    private static final List flavorList = Arrays.asList(supportedFlavors);
    private AbstractInfoNode[] nodes = null;

    /**
     * Standard constructor
     */
    public TaskNodeTransferable(AbstractInfoNode[] nodes)
    {
        this.nodes = nodes;
    }
    
    public DataFlavor[] getTransferDataFlavors()
    {
        return supportedFlavors;
    }
    
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return flavorList.contains(flavor);
    }
    
    public Object getTransferData(DataFlavor flavor)
      throws UnsupportedFlavorException
    {
        // Either flavor returns the stored array itself, not a copy, so the receiver shares the
        // source's nodes.
        if (flavor.equals(taskNodeFlavour))
        {
	    return nodes;
        }
	else if (flavor.equals(localTaskNodeFlavour))
        {
	    return nodes;
        }
        else
        {
            throw new UnsupportedFlavorException(flavor);
        }
    }

    /**
     * Only the class-based flavor counts, so an array holding just the local flavor, or an empty
     * array, gives false.
     */
    protected static boolean isDataFlavorsSupported(DataFlavor[] flavors)
    {
        for (int i=0;i<flavors.length;i++)
        {
            if (taskNodeFlavour.equals(flavors[i]))
            {
                return true;
            }
        }

        return false;
    }

}
