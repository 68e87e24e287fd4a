package com.brinoro.task.log.gui;

import com.brinoro.task.log.LogRecord;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Class represnting a table model for the LogPanel.
 */
public class LogTableModel extends AbstractTableModel {

    /** Runtime id type constant. */
    public static final int RUNTIME_ID_TYPE = 0;
    /** Taskath type constant. */
    public static final int TASK_PATH_TYPE = 1;

    /** Level type constant. */
    public static final int LEVEL_TYPE = 2;

    /** Message type constant. */
    public static final int MSG_TYPE = 3;
    /** Time type constant. */
    public static final int TIME_TYPE = 4;

    /** Number of types constant. */
    public static final int NO_OF_TYPES = 5;

    private LogAttribute RUNTIME_ID_ATTRIBUTE = new LogAttribute(RUNTIME_ID_TYPE, "Runtime ID", String.class);
    private LogAttribute TASK_PATH_ATTRIBUTE = new LogAttribute(TASK_PATH_TYPE, "Task", String.class);
    private LogAttribute LEVEL_ATTRIBUTE = new LogAttribute(LEVEL_TYPE, "Priority", Integer.class);
    private LogAttribute MSG_ATTRIBUTE = new LogAttribute(MSG_TYPE, "Message", String.class);
    private LogAttribute TIME_ATTRIBUTE = new LogAttribute(TIME_TYPE, "Time", Long.class);
    
    /**
     * Sets the column order: Time, Priority, Runtime ID, Task, Message. Hidden columns are just
     * left out.
     */
    private LogAttribute[] attributes = {
            TIME_ATTRIBUTE,
            LEVEL_ATTRIBUTE,
            RUNTIME_ID_ATTRIBUTE, 
            TASK_PATH_ATTRIBUTE, 
            MSG_ATTRIBUTE, };

    /**
     * Enabled columns only, in the order of attributes; column indexes refer to this array.
     */
    private LogAttribute[] currentAttributes;

    private LogFilter[] filters;

    private LogRecord[] records;

    private LogRecord[] filteredRecords;

    /**
     * Creates a new model and resets attributes and data.
     */
    public LogTableModel() {
        resetAttributes();
        clear();
    }

    /**
     * Setter for log records.
     * 
     * @param records
     *            The records to set.
     */
    public void setLogRecords(LogRecord[] records) {
        // Old filtered rows are dropped first so they are never shown against the new records.
        filteredRecords = null;
        if (records != null) {
            this.records = records;
            // Filters are applied only here; setDataFilter and clearDataFilters do not refilter
            // the current records on their own.
            if (filters != null) {
                applyFilter();
            }
        } else {
            // A null array is treated as clear, so records is never null.
            clear();
        }
    }

    /**
     * Clears the table data.
     */
    public void clear() {
        filteredRecords = null;
        records = new LogRecord[0];
    }

    /**
     * Returns a type for a specific column.
     * 
     * @param columnIndex
     *            the column
     * @return type
     */
    public int getType(int columnIndex) {
        // Turns a view column index into one of the type constants.
        return currentAttributes[columnIndex].type;
    }

    /**
     * Sets attribute filters.
     * 
     * @param showTime
     *            specifies that time column should be show
     * @param showRuntimeID
     *            specifies that runtime id column should be show
     * @param showTaskPath
     *            specifies that taskPath column should be show
     * @param showPriority
     *            specifies that priority column should be show
     */
    public void setAttributeFilter(boolean showTime, boolean showRuntimeID, boolean showTaskPath,
            boolean showPriority) {
        TIME_ATTRIBUTE.enable = showTime;
        RUNTIME_ID_ATTRIBUTE.enable = showRuntimeID;
        TASK_PATH_ATTRIBUTE.enable = showTaskPath;
        LEVEL_ATTRIBUTE.enable = showPriority;
        resetAttributes();
    }

    /**
     * Clears the attribute filter (all columns will be shown).
     */
    public void clearAttributeFilter() {
        setAttributeFilter(true, true, true, true);
    }

    /**
     * Sets a filter the shows only data records which contains a specified
     * substring.
     * 
     * @param type
     *            which type of data to filter, must be one of the
     *            <code>*_TYPE</code> constants
     * @param pattern
     *            to look for in the data specified by {@code type}
     */
    public void setDataFilter(int type, String pattern) {
        if (filters == null) {
            filters = new LogFilter[NO_OF_TYPES];
        }
        // One filter per type; a new pattern for a type replaces the old one.
        filters[type] = new LogFilter(type, pattern);
    }

    /**
     * Creates a filter that shows only data records with a specific level.
     * 
     * @param level
     *            to look for
     */
    public void setLevelDataFilter(int level) {
        if (filters == null) {
            filters = new LogFilter[NO_OF_TYPES];
        }
        filters[LEVEL_TYPE] = new LogFilter(LEVEL_TYPE, level);
    }

    /**
     * Clears the data filters (all rows will be shown).
     */
    public void clearDataFilters() {
        // The filtered rows stay in place until setLogRecords or clear is called.
        filters = null;
    }

    public int getRowCount() {
        if (filteredRecords != null) {
            return filteredRecords.length;
        }
        return records.length;
    }

    public int getColumnCount() {
        return currentAttributes.length;
    }

    public String getColumnName(int columnIndex) {
        return currentAttributes[columnIndex].name;
    }

    public Class getColumnClass(int columnIndex) {
        return currentAttributes[columnIndex].clazz;
    }

    public Object getValueAt(int row, int columnIndex) {
        // Reads records[row] even when filtered rows are used, so the row must also be valid in
        // the full array.
        LogRecord rec = records[row];
        if (filteredRecords != null) {
            rec = filteredRecords[row];
        }
        switch (getType(columnIndex)) {
        case RUNTIME_ID_TYPE:
            return rec.getId();
        case TASK_PATH_TYPE:
            return rec.getTaskPath();
        case LEVEL_TYPE:
            return new Integer(rec.getLevel());
        case MSG_TYPE:
            return rec.getMessage();
        case TIME_TYPE:
            return new Long(rec.getTimeStamp());
        }
        return null;
    }

    private void resetAttributes() {
        ArrayList list = new ArrayList(attributes.length);
        for (int i = 0; i < attributes.length; i++) {
            // Message has no setter for its flag and so is always shown.
            if (attributes[i].enable) {
                list.add(attributes[i]);
            }
        }
        currentAttributes = new LogAttribute[list.size()];
        list.toArray(currentAttributes);
    }

    private void applyFilter() {
        ArrayList list = new ArrayList();
        for (int i = 0; i < records.length; i++) {
            LogRecord rec = records[i];
            if (matchFilter(rec)) {
                list.add(rec);
            }
        }
        filteredRecords = new LogRecord[list.size()];
        list.toArray(filteredRecords);
    }

    /**
     * Filters are combined with OR: a record matches if any one set filter matches. Time filters
     * never match.
     */
    private boolean matchFilter(LogRecord rec) {
        String tmp;
        boolean matchFound = false;
        for (int i = 0; i < filters.length; i++) {
            LogFilter filter = filters[i];
            boolean match = false;
            if (filter != null) {
                switch (filter.type) {
                case RUNTIME_ID_TYPE:
                    tmp = rec.getId();
                    // Null ids, task paths or messages throw NullPointerException here.
                    if (tmp.indexOf(filter.pattern) >= 0) {
                        match = true;
                    }
                    break;
                case TASK_PATH_TYPE:
                    tmp = rec.getTaskPath();
                    if (tmp.indexOf(filter.pattern) >= 0) {
                        match = true;
                    }
                    break;
                case LEVEL_TYPE:
                    if (rec.getLevel() == filter.level) {
                        match = true;
                    }
                    break;
                case MSG_TYPE:
                    tmp = rec.getMessage();
                    if (tmp.indexOf(filter.pattern) >= 0) {
                        match = true;
                    }
                    break;
                }
            }
            if (match) {
                matchFound = true;
            }
        }
        return matchFound;
    }

    /**
     * One column: its type constant, header name, value class and whether it is shown.
     */
    class LogAttribute {
        int type;

        String name;

        Class clazz;

        boolean enable = true;

        LogAttribute(int type, String name, Class clazz) {
            this.type = type;
            this.name = name;
            this.clazz = clazz;
        }
    }

    /**
     * Filter for one column type: a substring pattern, or an exact level for LEVEL_TYPE.
     */
    class LogFilter {

        int type;

        String pattern;

        int level;

        LogFilter(int type, String pattern) {
            this.type = type;
            this.pattern = pattern;
        }

        LogFilter(int type, int level) {
            this.type = type;
            this.level = level;
        }
    }

}
