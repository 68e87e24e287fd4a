/*
 * Keeps handler parameters both in insertion order, for display, and in a table by identifier, for
 * lookup and removal.
 */
package com.brinoro.task.distribution;

import java.util.Hashtable;
import java.util.Vector;

public class DistributionParameters {
    private Hashtable lookupTable = new Hashtable ();
    private Vector params = new Vector ();

    public void addParameter (DistributionParameter parameter) {
        // Adding a second parameter with the same identifier replaces the lookup entry, but both
        // parameters stay in the ordered list.
        lookupTable.put (parameter.getIdentifier (), parameter);
        params.addElement (parameter);
    }
    public void removeParameter (String identifier) {
        Object param = lookupTable.remove (identifier);
        if (param != null)
            params.removeElement (param);
    }
    public DistributionParameter getParameter (String identifier) {
        return (DistributionParameter)lookupTable.get (identifier);
    }

    public DistributionParameter[] getParameters () {
        DistributionParameter[] result;

        // Locks the list while copying, so the array gets a consistent size and contents.
        synchronized (params) {
            result = new DistributionParameter[params.size ()];
            params.copyInto (result);
        }

        return result;
    }
}
