package com.brinoro.task.datasource.model;

import com.brinoro.task.datasource.DataSourceException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Handles elements in a data source.
 */
public abstract class AbstractElementDataSource extends AbstractDataSource {

    /**
     * Mapping between element names and ElementDescriptor, for navigation.
     */
    protected Hashtable elements = new Hashtable();

    /**
     * This method adds a new element to the data source. If an element already exists
     * with the same name, it will be overwritten, so use findElement to check this
     * first if this is not what you want.
     * @param newElement the item to add
     */
    public void addElement(ElementDescriptor newElement) {
        // Keyed by name, so an element with the same name replaces the earlier one, even if its
        // index differs.
        elements.put(newElement.getName(), newElement);
    }

    /**
     * Replaces the whole map; a name that appears twice in newElements keeps only the last
     * descriptor.
     */
    public void setElements(ElementDescriptor[] newElements) {
        elements.clear();
        for (int i = 0; i < newElements.length; i++)
            addElement(newElements[i]);
    }

    public void setElementName(int col, String name) {
        // The element is re-keyed by removing it under its old name before renaming, otherwise the
        // map would keep the stale key.
        ElementDescriptor ed = findElement(col);
        if (ed == null)
            throw new NoSuchElementException("Element doesn't exist");

        elements.remove(ed.getName());
        ed.setName(name);
        addElement(ed);
    }

    public String getElementName(int col) {
        ElementDescriptor ed = findElement(col);
        if (ed == null)
            return null;

        return ed.getName();
    }

    /** 
     * Find the element at a column
     * @param index the index of element to find
     */
    public ElementDescriptor findElement(int index)
    {
        // Linear scan by index; if several elements share an index, which one is found depends on
        // hash order.
        Iterator it = elements.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            ElementDescriptor ed = (ElementDescriptor) e.getValue();
            if( ed.getIndex() == index)
                return ed;
        }

        return null;
    }

    /**
     * Get the size of the elements
     */
    public int getElementSize() {
        return elements.size();
    }

    
    /** {@inheritDoc} */
    @Override
    public ElementDescriptor[] getElements()
    {
        // Order follows the hashtable, not the column index.
        return (ElementDescriptor[]) elements.values().toArray(new ElementDescriptor[0]);
    }
    
    /** {@inheritDoc} */
    @Override
    public ElementDescriptor getElement(String colName) throws DataSourceException
    {
        // Unlike findElement, an unknown name raises an exception here instead of returning null.
        ElementDescriptor col = findElement(colName);
        if( col == null )
            throw new DataSourceException("Operation requested on unknown element: "+colName);
        return col;
    }

    /** 
     * Find the element with a name
     */
    public ElementDescriptor findElement(String colName)
    {
        return (ElementDescriptor) elements.get(colName);    
    }

}
