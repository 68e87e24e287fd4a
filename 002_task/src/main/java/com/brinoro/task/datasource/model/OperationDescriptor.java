package com.brinoro.task.datasource.model;

import com.brinoro.task.datasource.DataSourceException;

import se.pureit.util.i18n.I18N;

/**
 * Describes a possible operation that can be performed on a data source.
 */
public enum OperationDescriptor
{
    GET_NEXT_VALUE("getNext"), GET_PREVIOUS_VALUE("getPrevious"), GET_RANDOM_VALUE("getRandom"), GET_VALUE("get"), RESET("reset");

    private String name;
    private String visualName;

    private OperationDescriptor (String name) {
        this.name = name;
        // The label key is lower-cased, so "getNext" looks up "operation.getnext.label"; this runs
        // once when the enum class is initialized.
        this.visualName = getText("operation." + name.toLowerCase() + ".label");
    }

    public static OperationDescriptor[] getOperationDescriptors() {
        return values();
    }


    /**
     * Returns the name of the operation, as used for lookup.
     */
    public String getName(){
        return name;
    }

    /**
     * Returns the localized name of the operation, as should be displayed to the user.
     */
    public String getVisualName() {
        return visualName;
    }

    @Override
    public String toString(){
        // Returns the lookup name, not the localized label.
        return name;
    }

    /**
     * Finds the operation with "name", name is case independent.
     * @exception DataSourceException for invalid names.
     */
    public static OperationDescriptor lookupByName(String name) throws DataSourceException {

        // The match ignores case, so "GETNEXT" finds GET_NEXT_VALUE; a null name matches nothing
        // and leads to the exception.
        for (OperationDescriptor o : values()) {
            if (o.getName().equalsIgnoreCase(name)) {
                return o;
            }
        }

        throw new DataSourceException(
                I18N.getString(OperationDescriptor.class,"operation.undefined.error",new Object[] {name}));
    }

    private static String getText(String key) {
        return I18N.getString(OperationDescriptor.class, key);
    }
    
}
