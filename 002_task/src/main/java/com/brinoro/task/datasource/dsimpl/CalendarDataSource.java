/*
 * Produces a sequence of formatted dates that steps forward or backward from a start date by a
 * fixed count of a calendar unit, wrapping at a stop date. Start and stop are read and written as
 * text in the current SimpleDateFormat pattern, which also formats every value getValue returns.
 * reset, run by doOpen and by the RESET operation, moves the internal calendar to the start date.
 * The first next or previous step after a reset returns the start itself, and only later steps
 * move the calendar.
 */
package com.brinoro.task.datasource.dsimpl;

import com.brinoro.task.datasource.DataSourceException;
import com.brinoro.task.datasource.model.AbstractDataSource;
import com.brinoro.task.datasource.model.DataSourcePropertyEditor;
import com.brinoro.task.datasource.model.ElementDescriptor;
import com.brinoro.task.datasource.model.OperationDescriptor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Calendar data source.
 */
public final class CalendarDataSource extends AbstractDataSource
{
    /**
     * Open-ended stop marker. getStopTime and the backward wrap compare it by reference, so only
     * this instance, as set by setStopTime("EOT"), counts as having no stop.
     */
    public static final Date END_OF_TIME = new Date(Long.MAX_VALUE);

    public static final String EOT_STR = "EOT";
    protected static final String CURRENT_STR = "current";

    /**
     * False until the first next or previous step after a reset, so that step returns the start
     * date instead of advancing.
     */
    private boolean initialized;

    private SimpleDateFormat dateFormat;
    private Calendar calendar;
    private Date startDate;
    private Date stopDate;
    /**
     * When true, each reset takes the start date from the clock instead of keeping a fixed parsed
     * date.
     */
    private boolean useCurrentAsStartDate;
    private int increment;
    private int incrementType;

    private String[] propertyNames = {
            "dateFormat",
            "startTime",
            "stopTime",
            "increment",
            "incrementType"
            };


    public CalendarDataSource()
    {
        dateFormat = new SimpleDateFormat();
        calendar = new GregorianCalendar();
        increment = 1;
        incrementType = Calendar.DATE;
        startDate = calendar.getTime();
        stopDate = END_OF_TIME;
    }

    public SimpleDateFormat getSimpleDateFormat()
    {
        return this.dateFormat;
    }


    public String getDateFormat()
    {
        return this.dateFormat.toPattern();
    }

    public void setDateFormat(String pattern) throws IllegalArgumentException
    {
        this.dateFormat = new SimpleDateFormat(pattern);
    }

    public String getStartTime()
    {
        if (useCurrentAsStartDate) {
            return CURRENT_STR;
        }
        else {
            return this.dateFormat.format(startDate);
        }
    }

    /**
     * Empty text or "current" in any case selects the clock as start; anything else is parsed with
     * the current pattern, so setDateFormat must run first when both change. A parse failure
     * becomes an IllegalArgumentException and leaves the start and the flag as they were. The
     * calendar is not moved until the next reset.
     */
    public void setStartTime(String dateStr) throws IllegalArgumentException
    {
        dateStr = dateStr.trim();
        if (dateStr.equalsIgnoreCase(CURRENT_STR) || dateStr.length() == 0) {
            useCurrentAsStartDate = true;
            startDate = calendar.getTime();
        }
        else {
            try {
                startDate = dateFormat.parse(dateStr);
                useCurrentAsStartDate = false;
            } catch(ParseException pe) {
                throw new IllegalArgumentException(pe.getMessage());
            }
        }
    }

    public String getStopTime()
    {
        return stopDate==END_OF_TIME ? EOT_STR : this.dateFormat.format(stopDate);
    }

    /**
     * Only the exact trimmed text "EOT" clears the stop. An empty string is parsed like a date and
     * fails with IllegalArgumentException.
     */
    public void setStopTime(String dateStr) throws IllegalArgumentException
    {
        dateStr = dateStr.trim();
        if (dateStr.equals(EOT_STR)) {
            stopDate = END_OF_TIME;
        }
        else {
            try {
                stopDate = dateFormat.parse(dateStr);
            }
            catch (ParseException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
    }

    public int getIncrement()
    {
        return this.increment;
    }

    public void setIncrement(int value)
    {
        this.increment = value;
    }

    /**
     * Calendar.DATE reaches the default branch and is reported as "DAY".
     */
    public String getIncrementType()
    {
        switch (incrementType) {
            case Calendar.SECOND:
                return "SECOND";
            case Calendar.MINUTE:
                return "MINUTE";
            case Calendar.HOUR:
                return "HOUR";
            default:
                return "DAY";
            case Calendar.MONTH:
                return "MONTH";
        }
    }

    /**
     * An unrecognized name, or null, leaves the increment type unchanged.
     */
    public void setIncrementType(String type)
    {
        if ("SECOND".equals(type)) {
            incrementType = Calendar.SECOND;
        }
        else if ("MINUTE".equals(type)) {
            incrementType = Calendar.MINUTE;
        }
        else if ("HOUR".equals(type)) {
            incrementType = Calendar.HOUR;
        }
        else if ("DAY".equals(type)) {
            incrementType = Calendar.DATE;
        }
        else if ("MONTH".equals(type)) {
            incrementType = Calendar.MONTH;
        }
    }

    public String[] getPropertyNames()
    {
        return this.propertyNames;
    }

    protected void doOpen() throws DataSourceException
    {
        reset();
    }

    protected void doClose() throws DataSourceException
    {
    }

    public void saveChanges() throws DataSourceException
    {
    }

    /**
     * Refreshing startDate here makes a "current" start mean the time of opening or of RESET, not
     * the time the property was set.
     */
    private void reset()
    {
        initialized = false;
        if (useCurrentAsStartDate) {
            startDate = new Date();
        }
        calendar.setTime(startDate);
    }

    public String getValue(ElementDescriptor element, OperationDescriptor op)
            throws DataSourceException
    {
        switch (op) {
            case RESET:
                reset();
                break;

            case GET_VALUE:
                // Before the first step, GET_VALUE returns startDate without touching the
                // calendar; after it, the case falls through to the calendar's present time.
                if (!initialized) {
                    return this.dateFormat.format(startDate);
                }
                break;

            case GET_NEXT_VALUE:
                if (!initialized) {
                    initialized = true;
                }
                else {
                    // Example with start S, a one-day step and stop S+2 days: successive next
                    // values are S, S+1, S+2, and then S+3 is after the stop, so the calendar
                    // returns to S.
                    calendar.add(incrementType, increment);
                    if (calendar.getTime().after(stopDate)) {
                        // Wrap
                        calendar.setTime(startDate);
                    }
                }
                break;

            case GET_PREVIOUS_VALUE:
                if (!initialized) {
                    initialized = true;
                }
                else {
                    calendar.add(incrementType, -increment);
                    // With no stop, the backward walk is unbounded and goes past the start. With a
                    // stop, stepping back from S gives a time before the start, so the value
                    // becomes the stop date.
                    if (stopDate != END_OF_TIME && calendar.getTime().before(startDate)) {
                        // Wrap
                        calendar.setTime(stopDate);
                    }
                }
                break;

            default:
                // Random and any other operation not listed above are rejected.
                throw new DataSourceException("Operation: " + op.getVisualName() + " is not supported");
        }

        return this.dateFormat.format(calendar.getTime());
    }

    public String getIconName()
    {
        return "DataSourceCalendar";
    }

    public DataSourcePropertyEditor getPropertyEditor()
    {
        return new CalendarDataSourcePropertyEditor();
    }

    public String toString()
    {
        return getName() + " [" + getStartTime() + " " + getIncrement() + "]";
    }

    public String getShortDescription()
    {
        return "Calendar data source may be used to generate dates and time in different formats.";
    }
}
