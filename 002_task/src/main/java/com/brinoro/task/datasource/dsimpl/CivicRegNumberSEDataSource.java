/*
 * Produces random Swedish civic registration numbers as text and keeps one current number between
 * calls. GET_VALUE reuses the current number and creates one only if none exists. Every other
 * operation except RESET replaces it with a new random number, while RESET, doOpen and doClose
 * clear it. The format only decides whether the number is written with or without its dash.
 */
package com.brinoro.task.datasource.dsimpl;

import com.ideit.util.CivicRegNumberSE;
import com.brinoro.task.datasource.DataSourceException;
import com.brinoro.task.datasource.model.AbstractDataSource;
import com.brinoro.task.datasource.model.DataSourcePropertyEditor;
import com.brinoro.task.datasource.model.ElementDescriptor;
import com.brinoro.task.datasource.model.OperationDescriptor;

/**
 * Data source generating random Swedish civic registration numbers.
 */
public final class CivicRegNumberSEDataSource extends AbstractDataSource
{
    private CivicRegNumberSE current;

    private String format;
    /**
     * True when the format has a dash after its first character; it starts true to match
     * DEF_FORMAT.
     */
    private boolean useDash = true;

    private static String[] propertyNames = {
            "format"
            };


    /**
     * A null format reads as DEF_FORMAT. The dash flag is left as it is, and it is already true
     * for that default.
     */
    public String getFormat()
    {
        if (format == null) {
            format = DEF_FORMAT;
        }
        return this.format;
    }

    public void setFormat(String pattern)
    {
        this.format = pattern;
        // Only the position of '-' matters, because getValue uses no other part of the pattern. A
        // dash in the first position counts as no dash.
        useDash = pattern.indexOf('-') > 0;
    }

    public String[] getPropertyNames()
    {
        return propertyNames;
    }

    private void reset()
    {
        current = null;
    }

    protected void doOpen() throws DataSourceException
    {
        reset();
    }

    protected void doClose() throws DataSourceException
    {
        reset();
    }

    public String getValue(ElementDescriptor element, OperationDescriptor op)
            throws DataSourceException
    {
        switch (op) {
            case RESET:
                reset();
                break;

            case GET_VALUE:
                if (current == null) {
                    current = CivicRegNumberSE.random();
                }
                break;

            default:
                // Any other operation gives a new random number
                current = CivicRegNumberSE.random();
                break;
        }

        // Only the RESET branch leaves the number empty, so a RESET call returns null.
        if (current == null) {
            return null;
        }

        if (useDash) {
            return this.current.toString();
        }
        else {
            return this.current.toStringNoDash();
        }
    }

    public String getShortDescription()
    {
        return "CivicRegNumberSE data source may be used to generate random Swedish civic registration numbers.";
    }

    public String getIconName()
    {
        return "DataSourceCivicNo";
    }

    public DataSourcePropertyEditor getPropertyEditor()
    {
        return new CivicRegNumberSEDataSourcePropertyEditor();
    }


    protected static String DEF_FORMAT = "yyMMdd-nnnn";
}
