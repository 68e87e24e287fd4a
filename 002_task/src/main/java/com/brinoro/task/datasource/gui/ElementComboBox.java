/*
 * A combo box of a data source's element descriptors, sorted by their index. When the source
 * reports no elements, the combo is emptied and disabled. A previous selection survives a refresh
 * only if an equal element is in the new list.
 */
package com.brinoro.task.datasource.gui;

import com.brinoro.task.datasource.model.DataSource;
import com.brinoro.task.datasource.model.ElementDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ElementComboBox extends JComboBox {
        
    public void setDataSource(DataSource ds) {
        ElementDescriptor[] elements = ds.getElements();

        if (elements != null) {
            // Captured before the model is replaced, because the new model starts with its first
            // item selected.
            Object selObj = getSelectedItem();
            
            setElements(elements);
            setEnabled(true);

            if (selObj != null) {
                // JComboBox selects the item only if an equal element exists in the new model;
                // otherwise the first item stays selected.
                setSelectedItem(selObj);
            }
        } else {
            removeAllItems();
            setEnabled(false);
        }
    }
    
    private void setElements(ElementDescriptor[] elements) {
        ArrayList list = new ArrayList();
        for (int i=0; i < elements.length; i++) {
            list.add(elements[i]);
        }
        
        // Sorts ascending by getIndex, so indices 3, 1, 2 are listed as 1, 2, 3.
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                ElementDescriptor e1 = (ElementDescriptor)o1;
                ElementDescriptor e2 = (ElementDescriptor)o2;
                int v1 = e1.getIndex();
                int v2 = e2.getIndex();
                
                return v1 - v2;
            }
        });

        ComboBoxModel model = new DefaultComboBoxModel(list.toArray());
        setModel(model);
    }
}
