/*
 * Serves string values from an in-memory list, stepping forwards, backwards or at random. The list
 * is edited as one comma-separated property, listData. getListData escapes backslashes and commas
 * in each entry and joins entries with commas, and setListData reverses that through a
 * tab-separated intermediate form. At runtime ix and current hold the position and last value;
 * open, close and RESET set ix back to -1, so the next read starts at the first entry.
 */
package com.brinoro.task.datasource.dsimpl;

import com.brinoro.task.datasource.DataSourceException;
import com.brinoro.task.datasource.model.AbstractDataSource;
import com.brinoro.task.datasource.model.DataSourcePropertyEditor;
import com.brinoro.task.datasource.model.ElementDescriptor;
import com.brinoro.task.datasource.model.OperationDescriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * List data source may be used to generate data from a list of string values.
 * 
 *
 */
public final class ListDataSource extends AbstractDataSource
{
	/**
	 * One Random is shared by every instance and used only for GET_RANDOM_VALUE.
	 */
	private static Random random = new Random();
	
	// List of elements
	private List<String> list = new ArrayList<String>();
	
	// Runtime
	private transient int ix;
	private transient Object current;
	
	private static String[] propertyNames = {"listData"};
	
	public ListDataSource()
	{
		super();
	}	
	
	public String getListData()
	{
		// Example: entries a,b and c\d give the text a\,b,c\\d.
		StringBuffer buf = new StringBuffer();
		
		Iterator i = list.iterator();
		
		while (i.hasNext())
		{
			String str = (String)i.next();
			
			// Escape each string
			buf.append(escapeString(str));
			
			if (i.hasNext())
			{
				buf.append(',');
			}
		}
				
		return buf.toString();
	}
	
	public void setListData(String data)
	{
		list.clear();
		
		// Un-escape
		String tokens = unEscapeString(data);
		
		// After unescaping, tabs are the separators, so a tab in the input also splits entries.
		// StringTokenizer skips empty tokens, so "a,,b" yields the two entries a and b.
		StringTokenizer st = new StringTokenizer(tokens, "\t");
		while (st.hasMoreTokens())
		{
			String tok = st.nextToken();
			list.add(tok);
		}
	}
	
	private String escapeString(String str)
	{
		int len = str.length();
		StringBuffer outBuffing = new StringBuffer(len);
		
		for (int i = 0; i < len; i++)
        {
			char aChar = str.charAt(i);
            switch (aChar)
            {
                case '\\':
                {
                    outBuffing.append('\\');
                    outBuffing.append('\\');
                    break;
                }
                case ',':
                {
                    outBuffing.append('\\');
                    outBuffing.append(',');
                    break;
                }
                default:
                {
                	outBuffing.append(aChar);
                	break;
                }
            }
        }
		
		return outBuffing.toString();
	}
	
	private String unEscapeString(String str)
	{
		int len = str.length();
		StringBuffer outBuffing = new StringBuffer(len);
		
		int i = 0;
		while (i < len)
        {
			char aChar = str.charAt(i++);

			// A trailing backslash is kept as a plain character
			if (aChar == '\\' && i < len)
			{
				aChar = str.charAt(i++);
				if (aChar == ',')
				{
					outBuffing.append(aChar);
				}
				else if (aChar == '\\')
				{
					outBuffing.append('\\');
				}
				else
				{
					outBuffing.append('\\');
					outBuffing.append(aChar);
				}
			}
			else
			{
				if (aChar == ',')
					outBuffing.append('\t');
				else
					outBuffing.append(aChar);
			}
        }
		
		return outBuffing.toString();
	}	
	
	public List getList()
	{
		return list;
	}

	public String[] getPropertyNames()
	{
		return propertyNames;
	}	
	
	private void reset()
	{
		current = null;
		ix = -1;
	}
	
	protected void doOpen() throws DataSourceException
	{
		reset();
	}
	
	protected void doClose() throws DataSourceException
	{
		reset();
	}
	
	public String getValue(ElementDescriptor element, OperationDescriptor op) throws DataSourceException
	{
		switch (op)
		{
			case RESET:					reset(); break;
			
			// GET_VALUE only moves off the reset position; otherwise it returns the last value
			// again.
			case GET_VALUE:				if (ix == -1)
										{
											ix = 0;
											current = get(ix);
										}
										break;
					
			case GET_NEXT_VALUE:		if (ix == -1)
										{
											ix = 0;
											current = get(ix);
										}
										else
										{
											ix++;
											// Wraps around: with three entries, ix 2 advances to 3
											// and goes back to 0.
											if (ix > list.size() - 1)
											{
												ix = 0;
											}
											current = get(ix);
										}
										break;
										
			case GET_PREVIOUS_VALUE:	if (ix == -1)
										{
											ix = 0;
											current = get(ix);
										}
										else
										{
											ix--;
											// Moving back from 0 wraps to the last index, size -
											// 1.
											if (ix < 0)
											{
												ix = list.size()-1;
											}
											current = get(ix);
										}
										break;
								
			// On an empty list ix is left as it is and get returns null, so the call returns null.
			case GET_RANDOM_VALUE:		if (list.size() > 0)
										{
											ix = random.nextInt(list.size());
										}
										current = get(ix);
										break;
						
		}

		// RESET also ends here and returns null, since current was cleared.
		if (current == null)
			return null;
		else
			return current.toString();	
	}

	private Object get(int index)
	{
		// An empty list yields null for any index, which covers the positions set above when there
		// are no entries.
		if (list.size() <= 0)
			return null;
		else
			return list.get(index);
	}
	
	/* (non-Javadoc)
	 * @see com.brinoro.task.datasource.model.DataSource#getShortDescription()
	 */	
	public String getShortDescription()
	{
		return "List data source may be used to generate data from a list of string values.";
	}
	
	public String getIconName()
	{
		return "DataSourceList";
	}	
	
	/* (non-Javadoc)
	 * @see com.brinoro.task.datasource.model.DataSource#getPropertyEditor()
	 */
	public DataSourcePropertyEditor getPropertyEditor()
	{
		return new ListDataSourcePropertyEditor();
	}	
}
