/*
 * Produces formatted numbers from a long counter that steps by a fixed increment between start and
 * stop and wraps at the ends, or jumps to a random value in that range. reset, run by doOpen,
 * doClose and the RESET operation, puts the counter back at start. The first next or previous step
 * after a reset returns start, and only later steps move the counter. Values are formatted with
 * the DecimalFormat built from formatStr, or as plain decimal text when none is set.
 */
package com.brinoro.task.datasource.dsimpl;

import com.brinoro.task.datasource.DataSourceException;
import com.brinoro.task.datasource.model.AbstractDataSource;
import com.brinoro.task.datasource.model.DataSourcePropertyEditor;
import com.brinoro.task.datasource.model.ElementDescriptor;
import com.brinoro.task.datasource.model.OperationDescriptor;

import java.text.DecimalFormat;
import java.util.Random;

/**
 * Counter based data source.
 */
public final class CounterDataSource extends AbstractDataSource
{
    /**
     * Stop value that means no upper bound; when stop equals it, the backward step does not wrap.
     */
    public static final long INFINITY = Long.MAX_VALUE - 1;
	public static final String INF_STR = "INF";

    /**
     * Shared by all counter data sources.
     */
    private static Random random = new Random();
	/**
	 * False until the first next or previous step after a reset.
	 */
	private boolean initialized;

	private long counter = 0;
	private long start = 0;
	private long stop = INFINITY;
	private long increment = 1;
    private String formatStr = "";
    private DecimalFormat format = null;

	private String[] propertyNames = {"start", "stop", "increment", "formatStr"};


	public CounterDataSource()
	{
	}

    public long getCounter()
    {
        return counter;
    }

    public void setCounter(long counter)
    {
        this.counter = counter;
    }

    public long getStart()
    {
        return start;
    }

    public void setStart(long start)
    {
        this.start = start;
    }

    public long getStop()
    {
        return stop;
    }

    public void setStop(long stop)
    {
        this.stop = stop;
    }

    public long getIncrement()
    {
        return increment;
    }

    public void setIncrement(long increment)
    {
        this.increment = increment;
    }

    public String getFormatStr()
    {
        return formatStr;
    }

    public void setFormatStr(String formatStr)
    {
        // Null or empty text removes formatting. A pattern that DecimalFormat rejects is ignored,
        // so formatStr and format stay matched to the last valid pattern.
        if (formatStr != null && formatStr.length() > 0) {
            DecimalFormat newFormat;
            try {
                newFormat = new DecimalFormat(formatStr);
            }
            catch (IllegalArgumentException e) {
                // An invalid pattern leaves the current format in place.
                return;
            }
            this.formatStr = formatStr;
            format = newFormat;
        }
        else {
            this.formatStr = "";
            format = null;
        }
    }

    public String[] getPropertyNames()
    {
        return propertyNames;
    }

    protected void doOpen() throws DataSourceException
    {
        reset();
    }

    protected void doClose() throws DataSourceException
    {
        reset();
    }

    private void reset()
    {
        initialized = false;
        // setStart does not move the counter; the new start takes effect here.
        counter =  start;
    }

    public String getValue(ElementDescriptor element, OperationDescriptor op)
			throws DataSourceException
	{
		switch (op) {
			case RESET:
				reset();
                return doFormat(counter);

			case GET_VALUE:
				if (!initialized) {
                    // Before the first step, the start is returned even if setCounter has changed
                    // the counter.
                    return doFormat(start);
				}
				break;

			case GET_NEXT_VALUE:
				if (!initialized) {
					initialized = true;
				}
				else {
					// Wrap
					counter += increment;
					// Example with start 1, stop 3 and increment 1: next gives 1, 2, 3, and then 4
					// exceeds the stop, so the counter returns to 1.
					if (counter > stop) {
						counter = start;
					}
				}
				break;

			case GET_PREVIOUS_VALUE:
				if (!initialized) {
					initialized = true;
				}
				else {
					// Wrap
					counter -= increment;
					// With the same settings, stepping back from 1 gives 0, which is below the
					// start, so the counter jumps to 3.
					if (stop != INFINITY && counter < start) {
						counter = stop;
					}
				}
				break;

			case GET_RANDOM_VALUE:
                // nextDouble is in [0, 1), so with start 1 and stop 6 the scaled value is in [0,
                // 6) and the truncated result is 1 to 6. This branch leaves initialized unchanged.
                double randDouble = random.nextDouble() * (stop - start + 1);
                counter = (long) (start + randDouble);
                break;
        }

        // Operations without a case above return the counter unchanged.
        return doFormat(counter);
    }

    public String getShortDescription()
    {
        return "Counter data source may be used to generate data from a counter that is incremented.";
    }

    public String getIconName()
    {
        return "DataSourceCounter";
    }

    public DataSourcePropertyEditor getPropertyEditor()
    {
        return new CounterDataSourcePropertyEditor();
    }

    public String toString()
    {
        return getName() + " [" + getStart() + " " + getStop() + "]";
    }

    private String doFormat(long value) {
        if (format != null) {
            return format.format(value);
        }
        else {
            return Long.toString(value);
        }
    }
}
