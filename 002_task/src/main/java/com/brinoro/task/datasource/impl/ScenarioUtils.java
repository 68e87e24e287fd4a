/*
 * Rewrites datasource variables stored in a scenario's task parameters when a datasource, or an
 * element of one, is renamed. The scenario tree is walked depth first, and each task node's
 * parameters are inspected whether the value is a Map, a KeyValueVector or any other object. Each
 * string holding variables is split by DataSourceUtil, matching variables are rebuilt with the new
 * name, and the joined string is written back only when at least one variable changed.
 */
package com.brinoro.task.datasource.impl;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.datasource.DataSourceException;
import com.brinoro.task.model.AbstractInfoNode;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.ScenarioTreeModel;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskParameter;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * General utilities for modifying scenarios related to 
 * the renaming of datasources etc.
 * 
 */
public class ScenarioUtils {

    /**
     * Rename all occurrences of a datasource with a new name	
     * @param model scenario model
     * @param from datasource name to be renamed
     * @param to new datasource name
     */	
    public static void renameDataSourceName(ScenarioModel model, String from, String to) {
    	// The old name is passed as both dsName and from, so a variable must name that datasource
    	// to be renamed.
    	renameDataSource(model.getScenarioTreeModel(),from, from,to,false);
    }
    
    /**
     * Only variables of datasource dsName that carry an element part equal to from are changed;
     * the datasource name itself is left alone.
     */
    public static void renameDataSourceElementName(ScenarioModel model, String dsName, String from, String to) {
    	renameDataSource(model.getScenarioTreeModel(),dsName, from,to,true);
    }

    private static void renameDataSource(ScenarioTreeModel scenarios, String dsName, String from, String to, boolean renameElement){
        // Every node under the root is visited; only TaskNode instances have parameters to
        // rewrite.
        for (Enumeration e = ((AbstractInfoNode)scenarios.getRoot()).depthFirstEnumeration(); e.hasMoreElements();) {
            AbstractInfoNode node = (AbstractInfoNode)e.nextElement();
            if (node instanceof TaskNode) {
                TaskNode task = (TaskNode)node;
                renameDataSource(task, dsName, from,to,renameElement);
            }
        }
    }

    private static void renameDataSource(TaskNode task, String dsName, String from, String to, boolean renameElement){

    	Vector parameters = task.getTaskParameters();
        for (Enumeration ee = parameters.elements(); ee.hasMoreElements();) {

        	TaskParameter parm = (TaskParameter)ee.nextElement();
        	// A DataSourceException from one parameter is ignored so the remaining parameters of
        	// the task are still processed.
        	try {
        		renameDataSource(parm, dsName, from, to, renameElement);
        	} catch (DataSourceException ex) {}	// ignore
        }
    }
 
    private static void renameDataSource(TaskParameter parm, String dsName, String from, String to, boolean renameElement) throws DataSourceException {
    	
    	Object paramVal = parm.getValue();
    	String paramStr = null;
    	String newParamStr = null;
    	
    	if (paramVal instanceof Map) {
            // Map entries are updated in place through the entry, so the map itself is never
            // replaced.
            for (Iterator i = ((Map)paramVal).entrySet().iterator(); i.hasNext();) {
                Map.Entry me = (Map.Entry)i.next();
                paramStr = (String)me.getValue();
                // check for datasource variables
                if (DataSourceUtil.containsDataSourceParam(paramStr)) {
                    newParamStr = renameDataSource(paramStr,dsName, from, to, renameElement);
                    if (newParamStr != null) me.setValue(newParamStr);
                }
            }
        } else if (paramVal instanceof KeyValueVector) {
            KeyValueVector kvvVal = (KeyValueVector)paramVal;
            for(int i=0; i < kvvVal.size(); i++) {
                paramStr = (String)kvvVal.valueAt(i);
                // check for datasource variables
                if (DataSourceUtil.containsDataSourceParam(paramStr)) {
                    newParamStr = renameDataSource(paramStr,dsName, from, to, renameElement);
                    if (newParamStr != null) kvvVal.setValueAt(newParamStr, i);
                }
            }
        } else {
            // Any other value is read through toString and, if renamed, replaced by the new
            // String.
            paramStr = paramVal.toString();
            // check for datasource variables
            if (DataSourceUtil.containsDataSourceParam(paramStr)) {
                newParamStr = renameDataSource(paramStr,dsName, from, to, renameElement);
                if (newParamStr != null) parm.setValue(newParamStr);
            }
        }
	}

    /**
     * Returns null when val holds no variable or none matched, which callers use to leave the
     * value untouched.
     */
    private static String renameDataSource(String val, String dsName, String from, String to, boolean renameElement) throws DataSourceException {

    	if (val == null || !DataSourceUtil.containsDataSourceParam(val))	{
    		return null;
    	}
				
        // Plain text and variable pieces alternate in order, so re-joining them rebuilds the
        // original text.
        Object[] array = DataSourceUtil.parseDataSourceParam(val);
      	boolean renamed = false;

    	for (int i = 0; i < array.length; i++) {
    		String oldVal = (String)array[i];
    		if (DataSourceUtil.isDataSourceParam(oldVal))	{
    			// split into datasource, element and operation
				String res[] =   DataSourceUtil.parseParamGeneratorString(oldVal);
				if (dsName.equals(res[0])) {
					if (renameElement) {
						if (res[1] != null && from.equals((res[1]))) {
    						res[1] = to;
                         	array[i] =  DataSourceUtil.createParamGeneratorString(res);
                        	renamed = true;
    					}
    				}
    				else	{
    					// Example: renaming datasource A to B turns "$A.op" into the parts ["A",
    					// null, "op"], then back into "$B.op".
    					if (from.equals((res[0]))) {
    						res[0] = to;
                         	array[i] =  DataSourceUtil.createParamGeneratorString(res);
                        	renamed = true;
    					}
    				}
        		}
    		}
        }
    	
 		// Nothing matched, so the caller's value stays as it was.
 		if (!renamed) return null;
                
      	// Unchanged pieces are appended as they were, keeping the surrounding text intact.
      	StringBuffer buf = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            buf.append(array[i]);
    	}
        
        return buf.toString();
    }

 }
