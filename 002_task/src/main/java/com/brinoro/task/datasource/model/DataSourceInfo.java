/*
 * Holds the stored description of one data source: its name, the name of its implementing class, a
 * Vector of DataSourceProperty and a Vector of ElementDescriptor. ParameterGeneratorDomAdapter
 * builds these objects when reading a scenario document and turns them into XML when writing one.
 * Both vectors stay null until they are set or the first item is added.
 */
package com.brinoro.task.datasource.model;

import java.io.Serializable;
import java.util.Vector;

public class DataSourceInfo implements Serializable {
    private String name;
    private String className;
    /**
     * Null until setProperties or addProperty is called. The getter returns this same Vector, so
     * callers that change it change this object.
     */
    private Vector properties;
    private Vector elements;

    public DataSourceInfo(String name, String className) {
        this.name = name;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public Vector getProperties() {
        return properties;
    }

    public void setProperties(Vector properties) {
        this.properties = properties;
    }

    public void addProperty(DataSourceProperty prop) {
        if(properties==null) {
            properties = new Vector();
        }
        properties.addElement(prop);
    }

    public Vector getElements() {
        return elements;
    }

    public void setElements(Vector elements) {
        this.elements = elements;
    }

    public void addElement(ElementDescriptor el) {
        if(elements==null) {
            elements = new Vector();
        }
        // An existing entry equal to the new one (by equals) is removed before the new one is
        // appended. So a replacement moves to the end of the Vector, and duplicates never build
        // up.
        int i = elements.indexOf(el);
        if(i>=0) {
            elements.removeElementAt(i);
        }
        elements.addElement(el);
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Each Vector prints through its own toString, and an unset one prints as null.
     */
    public String toDebugString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Name=").append(getName()).append(", ");
        sb.append("Class=").append(getClassName()).append(", ");
        sb.append("Properties=").append(getProperties()).append(", ");
        sb.append("Elements=").append(getElements());
        return sb.toString();
    }
}
