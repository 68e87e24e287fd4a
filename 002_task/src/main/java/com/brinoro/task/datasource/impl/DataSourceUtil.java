package com.brinoro.task.datasource.impl;

import com.ideit.util.StringConverter;
import com.brinoro.task.datasource.DataSourceException;
import com.brinoro.task.datasource.model.AbstractElementDataSource;
import com.brinoro.task.datasource.model.DataSource;
import com.brinoro.task.datasource.model.DataSourceInfo;
import com.brinoro.task.datasource.model.DataSourceProperty;
import com.brinoro.task.datasource.model.ElementDescriptor;
import com.brinoro.task.datasource.model.OperationDescriptor;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * General utilities for dealing with DataSources and parsing GUI and
 * internal DataSource references.  Also supplies a list of installed
 * DataSources.
 *
 */
public class DataSourceUtil {

//	==============================================================================================
//	Class Declarations

    // chararacter declaration for variable strings
    public static final char START_DYNAMIC_PARAM_CHAR = '$';

    // list of built-in available data sources
    private static DataSourceInfo[] installedDSs = {
        new DataSourceInfo("Counter",  "com.brinoro.task.datasource.dsimpl.CounterDataSource"),
        new DataSourceInfo("Calendar", "com.brinoro.task.datasource.dsimpl.CalendarDataSource"),
        new DataSourceInfo("File",     "com.brinoro.task.datasource.dsimpl.FileDataSource"),
        new DataSourceInfo("List",     "com.brinoro.task.datasource.dsimpl.ListDataSource"),
        new DataSourceInfo("Constant", "com.brinoro.task.datasource.dsimpl.ConstantDataSource"),
        new DataSourceInfo("Unique",   "com.brinoro.task.datasource.dsimpl.UniqueDataSource"),
        new DataSourceInfo("CivicRegNumberSE", "com.brinoro.task.datasource.dsimpl.CivicRegNumberSEDataSource"),
        new DataSourceInfo("OrgRegNumberSE",   "com.brinoro.task.datasource.dsimpl.OrgRegNumberSEDataSource")
    };

    /**
     * Per-source keys take the form "brinoro.datasource.<ds>.<attr>", built in
     * makeInstalledDSKey.
     */
    private static final String installedDSKey = "brinoro.datasource";
    private static final String installedDSsKey = "brinoro.datasources";

//	==============================================================================================
//	Method Declarations

    public static DataSourceInfo[] getInstalledDataSourceInfos() {
    	// System properties are read only on the first call; later changes to them have no effect.
    	maybeInitializeStatics();
        return installedDSs;
    }

    /**
     * Creates a DataSource from the DataSourceInfo.
     * @param dsi the data source info for the source to be created
     * @see com.brinoro.task.datasource.model.DataSourceInfo
     */
    public static DataSource createDataSource(DataSourceInfo dsi) throws DataSourceException {
        DataSource ds = null;

        // first try to instantiate and create required data source
        try {
            @SuppressWarnings("rawtypes")
            Class clazz = Class.forName(dsi.getClassName());
            // The class must have a public no-argument constructor. Any reflection failure becomes
            // a DataSourceException.
            ds = (DataSource) clazz.newInstance();
        }
        catch (Exception ex) {
        	ex.printStackTrace();
            throw new DataSourceException("Can't create data source: " + dsi.getClassName() + "\n" + ex.getMessage());
        }

        // The name is set before properties and elements, so the warnings from setProperties can
        // include it.
        ds.setName(dsi.getName());

        // second set the encapsulated properties for the data source
        Vector props = dsi.getProperties();
        if (props != null && props.size() > 0) {
            setProperties(ds, props);
        }

        // third add any elements (applies to element data sources only)
        Vector elems = dsi.getElements();
        // Elements are ignored for sources that are not element-based.
        if (elems != null && elems.size() > 0 && ds instanceof AbstractElementDataSource) {
            Enumeration e = elems.elements();
            while (e.hasMoreElements()) {
                ElementDescriptor ed = (ElementDescriptor) e.nextElement();
                ((AbstractElementDataSource) ds).addElement(ed);
            }
        }

        return ds;
    }

    /**
     * Create a lightweight abstraction of the DataSource object.
     * @param ds the data source to be described
     * @see com.brinoro.task.datasource.model.DataSource
     * @see com.brinoro.task.datasource.model.DataSourceInfo
     */
    public static DataSourceInfo createDataSourceInfo(DataSource ds) throws DataSourceException {
        String name = ds.getName();
        String className = ds.getClass().getName();
        
        // create the basic datasource data
        DataSourceInfo dsi = new DataSourceInfo(name, className);

        // add encapsulated properties
        String[] propNames = ds.getPropertyNames();
        if (propNames != null && propNames.length > 0) {
            dsi.setProperties(getDataSourceProperties(ds, propNames));
        }

        // add elements supported
        ElementDescriptor[] elements = ds.getElements();
        if (elements != null && elements.length > 0) {
            for(ElementDescriptor e : elements) {
                dsi.addElement(e);
            }
        }
        
        return dsi;
    }

    /**
     * Validate if the string is a valid datasource parameter string
     * @param variable the parameter generator string to check
     * @return boolean is the string a valid datasource parameter instance
     */
    public static boolean isDataSourceParam(String variable){
        if (variable != null && variable.length() > 0
            && variable.charAt(0) == START_DYNAMIC_PARAM_CHAR && variable.indexOf('.') > 0) {
            try {
                String[] varElements = parseParamGeneratorString(variable);
                OperationDescriptor.lookupByName(varElements[2]);
                return true;
            }
            catch (DataSourceException dse) {
            }
        }
        return false;
    }

	/**
     * Check if the string contains a valid datasource parameter string
     * @param text the string to check
     * @return boolean true if the string contains a datasource parameter, false if it's a plain string
     */
    public static boolean containsDataSourceParam(String text){
        int[] index = indexOfDataSourceParam(text, 0);
        return index != null;
    }
    
	/**
     * If the string is continas variables parse out the values and store them as an array
     * @param text string to parse
     * @return array containinag variable strings
     */
    public static Object[] parseDataSourceParam(String text) {
        List<Object> objList = new ArrayList<Object>();

        int start = 0;

        for (int[] index : findIndexOfDataSourceParams(text)) {
            // Literal text before each variable is kept, so joining the pieces rebuilds the input
            // exactly. For example, "x$c.next y" splits into "x", "$c.next" and " y", assuming
            // next is an operation name.
            if (start < index[0]) {
                String tmp = text.substring(start, index[0]);
                objList.add(tmp);
            }
            String tmp = text.substring(index[0], index[1]);
            objList.add(tmp);
            start = index[1];
        }

        if (start < text.length()) {
            String tmp = text.substring(start);
            objList.add(tmp);
        }

        return objList.toArray();
    }

	/**
     * Finds the positions of all variables in a string.
     * @param text string to search
     * @return list of start and end positions, one pair per variable
     */
    private static List<int[]> findIndexOfDataSourceParams(String text) {
        List<int[]> list = new ArrayList<int[]>();

        int[] index = indexOfDataSourceParam(text, 0);

        while (index != null) {
            list.add(index);
            // Searching resumes at the end of the previous match, so matches never overlap.
            index = indexOfDataSourceParam(text, index[1]);
        }

        return list;
    }

	/**
     * Gets the start and end positions for a variable in a string.
     * @param string to search
     * @return int array consisting of the start and end positions for the variable
     */
    private static int[] indexOfDataSourceParam(String text, int fromIndex) {
        int start = text.indexOf(START_DYNAMIC_PARAM_CHAR, fromIndex);

        if (start < 0) {
            return null;
        }

        // Each candidate is limited to the text before the next '$'. If it does not parse, the
        // search moves on to the next '$' segment.
        int max = text.indexOf(START_DYNAMIC_PARAM_CHAR, start + 1);
        if (max < 0) {
            max = text.length();
        }

        while (start < max) {
            String tmp = text.substring(start, max);
            int endOperatorIndex = indexOfOperator(tmp, 0);
            if (endOperatorIndex >= 0) {
                String dynParam = tmp.substring(0, endOperatorIndex);
                if (isDataSourceParam(dynParam)) {
                    // The end index is just past the operation name, so text that follows, such as
                    // ".txt", stays literal.
                    int end = start + endOperatorIndex;
                    return new int[] { start, end };
                }
            }
            start = max;
            // If '$' is the last character, max is not advanced. The loop then ends because start
            // equals max.
            if (start < text.length() - 1) {
                max = text.indexOf(START_DYNAMIC_PARAM_CHAR, start + 1);
                if (max < 0) {
                    max = text.length();
                }
            }
        }

        return null;
    }

    // returns the position just after the first ".<operation>" found, or -1
    private static int indexOfOperator(String text, int fromIndex) {
        // The first operation in descriptor order wins, not the earliest position in the text, and
        // one operation name can match as a prefix of a longer word.
        for (OperationDescriptor od : OperationDescriptor.getOperationDescriptors()) {
            String searchFor = '.' + od.getName();
            int index = text.indexOf(searchFor, fromIndex);
            if (index >= 0) {
                return index + searchFor.length();
            }
        }
        return -1;
    }

    /**
     * Take a string and explode it into its pieces.
     * @param String to parse
     * @return String[3] an array with the data source name, column or element name, 
     * and operator extraced from the variable string
     */
    public static String[] parseParamGeneratorString(String variable) throws DataSourceException {

        if (variable == null || variable.length() == 0) {
            throw new DataSourceException("Variable name is null or empty.");
        }

        if (variable.charAt(0) != START_DYNAMIC_PARAM_CHAR) {
            throw new DataSourceException("Variable does not start with " + START_DYNAMIC_PARAM_CHAR + '.');
        }

        String[] result = new String[3];
        String var = variable.substring(1);
        StringTokenizer tokenizer = new StringTokenizer(var, ".");
        // Empty tokens are dropped, so "$a..b" counts as two tokens and parses the same as "$a.b".
        int dots = tokenizer.countTokens();

        // first check for the none element case
        if (dots == 2) {
            // Two tokens are read as data source and operation. Three tokens are read as data
            // source, element and operation.
            result[0] = (String) tokenizer.nextElement();
            result[1] = null;
            result[2] = (String) tokenizer.nextElement();
        } else if (dots == 3) {
            result[0] = (String) tokenizer.nextElement();
            result[1] = (String) tokenizer.nextElement();
            result[2] = (String) tokenizer.nextElement();
        } else {
            throw new DataSourceException("Invalid variable format");
        }

        return result;
    }
    
	/**
     * Take a string data datasource, element and operation and create a parameter generator string.
     * @param res, an array of strings containing the elements.
     * @return String
     */
    public static String createParamGeneratorString(String[] res) {
      StringBuffer buf = new StringBuffer();

      buf.append(START_DYNAMIC_PARAM_CHAR);
      buf.append(res[0]);
      // A null element gives the two-part form, which is the inverse of parseParamGeneratorString.
      if (res[1] != null) {
          buf.append('.');
          buf.append(res[1]);
      }
      buf.append('.');
      buf.append(res[2]);

      return buf.toString();
    }

//	==============================================================================================
//	Helper Methods

    private static void setProperties( DataSource ds, Vector props) throws DataSourceException{
    	PropertyDescriptor[] pd = getDataSourceProperties(ds);
        Enumeration e = props.elements();
        while (e.hasMoreElements()) {

            DataSourceProperty dsp = (DataSourceProperty) e.nextElement();
            boolean found = false;

            for (int j = 0 ; j < pd.length; j++) {
                // Names match case-insensitively, and every bean property that matches gets set.
                // Failures are reported as warnings and do not abort the rest.
                if (pd[j].getName().equalsIgnoreCase(dsp.getName())) {
                    found = true;
                    try {
                        setDataSourceProperty(ds, pd[j], dsp.getValue());
                    } catch (DataSourceException dse) {
                        System.out.println(
                            "Warning: Error setting property for data source: " +
                            ds.getName() + ".\n" + dse.getMessage());
                    }

                }
            }

            if (!found) {
                System.out.println(
                        "Warning: Unknown property: " + dsp.getName() + " used for data source: " + ds.getName() + ".");
            }
        }
    }
    
    private static void setDataSourceProperty( DataSource ds, PropertyDescriptor pd, String value) throws DataSourceException {

        // For a read-only property the write method is null, and a DataSourceException is thrown.
        Method method = pd.getWriteMethod();
        if (method == null) {
            throw new DataSourceException("Property is read-only: " + pd.getName());
        }
        
        @SuppressWarnings("rawtypes")
		Class[] parType = method.getParameterTypes();

        Object parameter = null;
        try {
            // Only the first parameter type is used; setters are assumed to take one argument.
            parameter = StringConverter.convert(value, parType[0]);
        } catch (IllegalArgumentException e) {
            throw new DataSourceException("Can't convert data  [" + e.getMessage() + "]");
        }

        try {
            Object[] par = { parameter };
            method.invoke(ds, par);
        } catch (Exception e) {
            throw new DataSourceException("Can't execute method: " + method + " for data source: " + ds.getClass() + "\n [" + e.getMessage() + "]");
        }

    }

	/**
	 * The output follows propNames order. Properties whose getter returns null are omitted.
	 */
	private static Vector getDataSourceProperties(DataSource ds, String[] propNames) throws DataSourceException {
        Vector properties = new Vector();
    
        PropertyDescriptor[] pd = getDataSourceProperties(ds);
    
        for (int i = 0; i < propNames.length; i++) {
        for (int j = 0 ; j < pd.length; j++) {
            if (pd[j].getName().equalsIgnoreCase(propNames[i])) {
                DataSourceProperty dsp   = getDSProperty(ds,pd[j]);
                if (dsp != null) {
                    properties.addElement(dsp);
                }
            }
        }
        }
    
        return properties;
    }
    
    private static DataSourceProperty getDSProperty( DataSource ds, PropertyDescriptor pd) throws DataSourceException {
        Method method = pd.getReadMethod();
        Object ret = null;
    
        try {
            Object[] args = new Object[] { };
            ret = method.invoke(ds, args);
        } catch (Exception e) {
            throw new DataSourceException("Can't execute method: " + method + " for data source: " + ds.getClass());
        }
        if (ret == null) {
            return null;
        }
        return new DataSourceProperty(pd.getName(), ret.toString());
    }
    
    private static PropertyDescriptor[] getDataSourceProperties(DataSource ds) throws DataSourceException {
        
        PropertyDescriptor[] pds = null;
        
        try {
            BeanInfo bi = Introspector.getBeanInfo(ds.getClass());
            pds = bi.getPropertyDescriptors();
        } catch (IntrospectionException ex) {
            throw new DataSourceException("Can't introspect data source: " + ds.getClass() + "\n" + ex.getMessage());
        }

        return pds;
    }

//	==============================================================================================
//	Static Initialization

    // flag that initialization has occurred
    private static boolean initialized = false;

    // static class lock for initialization
    private static final Object classLock = new Object();
    
    private static void maybeInitializeStatics(){
    	synchronized ( classLock){
            // The flag is set before initialization runs, so a failure inside it is never retried.
            if (!initialized) {
            	initialized = true;
                initializeStatics();
            }
    	}
    }

    /**
     * Initialize class-level statics such as the installed data sources,
     * which can be overwritten by user-defined system properties.
     */   

    private static void initializeStatics() {
        initializeInstalledDSs();
    }

    private static String makeInstalledDSKey(String ds, String attr) {
        return installedDSKey + '.' + ds + '.' + attr;
    }

    // allows data sources to be configured via the property "brinoro.datasources" and
    // the properties "brinoro.datasource.<dsname>.class" and "brinoro.datasource.<dsname>.name"
    // (the later of which is optional)
    private static void initializeInstalledDSs() {
        String idssString = System.getProperty(installedDSsKey);
        if (idssString == null) {
            return;
        }
        Vector dss = new Vector();
        for (StringTokenizer st = new StringTokenizer(idssString, ",", false);
             st.hasMoreTokens(); ) {
            // Names are not trimmed, so "a, b" looks up keys for " b".
            dss.addElement(st.nextToken());
        }
        Vector idss = new Vector(dss.size());
        for (int i = 0; i < dss.size(); i++) {
            String ds = (String) dss.elementAt(i);
            String name = System.getProperty(makeInstalledDSKey(ds, "name"), ds);
            String cls = System.getProperty(makeInstalledDSKey(ds, "class"));
            // Entries without a class property are dropped. If the property is set, the built-in
            // list is replaced, even when it ends up empty.
            if (cls != null) {
                idss.addElement(new DataSourceInfo(name, cls));
            }
        }
        installedDSs = new DataSourceInfo[idss.size()];
        for (int i = 0; i < idss.size(); i++) {
            installedDSs[i] = (DataSourceInfo) idss.elementAt(i);
        }
    }
}
