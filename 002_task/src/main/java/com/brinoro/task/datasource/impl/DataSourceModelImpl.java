package com.brinoro.task.datasource.impl;

import com.brinoro.task.datasource.DataSourceException;
import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.datasource.DataSourceVariable;
import com.brinoro.task.datasource.model.ConstantData;
import com.brinoro.task.datasource.model.DataSource;
import com.brinoro.task.datasource.model.DataSourceInfo;
import com.brinoro.task.datasource.model.ElementDescriptor;
import com.brinoro.task.datasource.model.OperationDescriptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of DataSourceModel.
 *
 */
public class DataSourceModelImpl implements DataSourceModel, Serializable {
	
//	==============================================================================================
//	Class Declarations

    // map of DataSources
    private Map<String,DataSource> dataSources = new HashMap<String,DataSource>();
    
    // flag to enable validation for getParamValue()
    private boolean doValidation = true;

//	==============================================================================================
//	Constructor

    /* ctor */
    public DataSourceModelImpl() {
    	super();
    }
    
//	==============================================================================================
//	Interface Implementation
    
	/**
	 * Open all the datasources
	 * @exception DataSourceException
	 */
    public void open() throws DataSourceException {
        // Opening stops at the first data source that throws; the ones opened before it stay open,
        // and the rest stay closed.
        for (DataSource ds : getDataSources()) {
            ds.open();
        }
    }
    
	/**
	 * Close all the datasources
	 */
    public void close() {
        // A failure to close one data source is swallowed so the others are still closed. Closed
        // data sources are skipped.
        for (DataSource ds : getDataSources()) {
            try {
                if (ds.isOpen()) {
                    ds.close();
                }
            } catch (DataSourceException ex) {
                // nothing for now
            }
        }
    }
    
	/**
	 * Close and re-open all the datasources to reset
	 */
    public void reset() {
        // Only sources that are already open get closed and re-opened; closed ones stay closed. If
        // close throws, open is skipped for that source and it may be left closed.
        for (DataSource ds : getDataSources()) {
            try {
                if (ds.isOpen()) {
                    ds.close();
                    ds.open();
                }
            } catch (DataSourceException ex) {
                // nothing for now
            }
        }
    }

	/**
	 * @return DataSourceInfo[] an array of DataSourceInfo objs available to this model.
	 */
    public DataSourceInfo[] getDefaultDataSourceInfos() {
        return DataSourceUtil.getInstalledDataSourceInfos();
    }
    
	/**
	 * @return Collection if a list of DataSourceInfo objs
	 */
    public Collection<DataSourceInfo> getDataSourceInfos() {
        // A data source whose info cannot be built is left out, so the result can be shorter than
        // the model.
        List<DataSourceInfo> infoList = new ArrayList<DataSourceInfo>(dataSources.size());
        
        // iterator through the datasources and create infos
        for (DataSource ds : getDataSources()) {
            try {
                infoList.add(DataSourceUtil.createDataSourceInfo(ds));
            } catch (DataSourceException e) {
                // nothing now, continue adding known datasources
                e.printStackTrace();
            }
        }
        return infoList;
    }

	/**
	 * @return Collection if a list of DataSource objs
	 */
    public Collection<DataSource> getDataSources() {
        // This is a live view of the map's values, so adding or removing a data source while it is
        // being iterated throws ConcurrentModificationException.
        return dataSources.values();
    }
    
	/**
	 * @return DataSource retrieves the named datsource.
	 * @param name of the datasource
	 */
    public DataSource getDataSource(String name) {
    	return dataSources.get(name);
    }
    
    /**
	 * Adds the passed datasource to the model
	 * @param ds datasource to be added
	 */
    public void addDataSource(DataSource ds) {
        // The key is the name, so adding a second source with the same name replaces the first.
        dataSources.put(ds.getName(),ds);
    }
    
	/**
	 * Deletes the passed datasource from the model
	 * @param ds datasource to be deleted
	 */
    public void deleteDataSource(DataSource ds) {
        // Removal goes by name, so whichever source is stored under that name is removed, even if
        // it is another instance.
        dataSources.remove(ds.getName());
    }
    
	/**
	 * Renames the passed datasource in the model
	 * @param name old name
	 * @param newName new name
	 */
    public void renameDataSource(String name, String newName) {
        // An unknown old name gives a null and a NullPointerException on the next line. The entry
        // is removed before setName because the map key is the name and would go stale otherwise.
        // If newName is already in use, that entry is overwritten.
        DataSource ds = dataSources.get(name);
        dataSources.remove(ds.getName());
        ds.setName(newName);
        dataSources.put(ds.getName(), ds);
    }
    
    /**
	 * @param c Collection of DataSource or DataSourceInfo objs
	 */
    public void setDataSources(Collection c) throws DataSourceException {
        // The model is emptied first, so a DataSourceException from createDataSource leaves it
        // only partly filled. Elements that are neither type are ignored.
        dataSources.clear();
        for (Object o : c) {
            if (o instanceof DataSource) {
                addDataSource((DataSource)o);
            }
            else if (o instanceof DataSourceInfo) {
                addDataSource(DataSourceUtil.createDataSource((DataSourceInfo)o));
            }
        }
    }
    
    /**
	 * Resolves a variable to a value by interrogating it's datasource. If validation is enabled and the datasource is not already in a open state it will be opened. 
	 * @param variable the parameter generator string to resolve to a value
	 * @return String value of the variable
	 * @exception DataSourceException
	 * @see com.brinoro.task.datasource.model.DataSource.getValue
	 */
    public String getParamValue(String variable) throws DataSourceException {
        String[] varElements = DataSourceUtil.parseParamGeneratorString(variable);
        // Element 1 may be null when the variable has no element part; elements 0 and 2 are always
        // set by the parser.
        return getParamValue(varElements[0], varElements[1], varElements[2]);
    }

	/**
	 * Validates a variable is a valid parameter generator string i.e. it would resolve to an actual value,
	 * note no value is actually retrieved, the string is just validated and references checked.
	 * @param variable the parameter generator string to check
	 * @exception DataSourceException if string is invalid
	 * @see getParamValue
	 * @see com.brinoro.task.datasource.model.DataSource.getValue
	 */
    public void checkParamValue(String variable) throws DataSourceException {
        final String varStr = "Variable: ";
        final String notValidStr = " is not a valid parameter generator variable.";
        try {
            String[] varElements = DataSourceUtil.parseParamGeneratorString(variable);
            checkParamValue(varElements[0], varElements[1], varElements[2]);
        }
        catch (DataSourceException ex) {
            // Failures from both parsing and reference checking are wrapped with the full variable
            // text. The cause's message is kept, but the cause object is not.
            throw new DataSourceException(varStr + variable + notValidStr + "\n(" + ex.getMessage() + ")");
        }
    }
    
	/**
	 * Validate if the string is a valid datasource parameter string
	 * @param variable the parameter generator string to check
	 * @return boolean true if the string is a valid datasource parameter
	 * @see DataSourceUtil
	 */
    public boolean isDataSourceParam(String variable) {
        return DataSourceUtil.isDataSourceParam(variable);
    }

	/**
	 * Check if the string contains a valid datasource parameter string
	 * @param variable the parameter generator string to check
	 * @return boolean true if the string contains a datasource parameter
	 * @see DataSourceUtil
	 */
    public boolean containsDataSourceParam(String variable) {
        return DataSourceUtil.containsDataSourceParam(variable);
    }
    
	/**
	 * Interpret a variable string, validate values in the string and creates a DatasourceVariable.
	 * @see com.brinoro.task.datasource.DataSourceVariable
	 */
    public DataSourceVariable createVariable(String variable) throws DataSourceException {
        final String varStr = "Variable: ";
        final String notValidStr = " is not a valid parameter generator variable.";
        String[] varElements = null;
        try {
            varElements = DataSourceUtil.parseParamGeneratorString(variable);
        }
        catch (DataSourceException ex) {
            throw new DataSourceException(varStr + variable + notValidStr + "\n(" + ex.getMessage() + ")");
        }
        // This may open the data source as a side effect when validation is on.
        DataSource ds = getAndValidateDataSource(varElements[0]);
        ElementDescriptor ed = null;
        if (varElements[1] != null) {
            ed = ds.getElement(varElements[1]);
        }
        // Errors here are not wrapped with the variable text, unlike parse errors.
        OperationDescriptor od = OperationDescriptor.lookupByName(varElements[2]);
        return new DataSourceVariable(ds, ed, od);
    }
    
	/**
	 * If the string contains variables parse out the values 
	 * @param variable string to parse
	 * @return array DataSourceVariables or values
	 * @exception DataSourceException
	 * @see com.brinoro.task.datasource.DataSourceVariable
	 */
    public Object[] parseVariables(String variable) throws DataSourceException {

        // parse the string into parameter generator strings and plain strings
        Object[] array = DataSourceUtil.parseDataSourceParam(variable);

        // interrogate the datasources and extract values
        for (int i = 0; i < array.length; i++) {
            // Every element is still a String when this cast runs, because replacements only
            // happen at the current index.
            if (isDataSourceParam((String) array[i])) {
                DataSourceVariable dsVar = createVariable((String) array[i]);

                // Constant data is resolved now and becomes a plain String, so it merges with the
                // literals around it in the next pass.
                if (dsVar.getDataSource() instanceof ConstantData) {
                    array[i] = dsVar.getValue();
                } else {
                    // replace array element with DataSourceVariable object
                    array[i] = dsVar;
                }
            }
        }

        // combine string literals together
        List<Object> parsed = new ArrayList<Object>();
        StringBuilder currStr = new StringBuilder();
        // Adjacent strings are joined so the result alternates between literal text and variables.
        // For example, "a", "$c.v" (constant) and "b" become the single string "a<value>b".
        for (Object o : array) {
            if (o instanceof String) {
                currStr.append((String)o);
            }
            else {
                if (currStr.length() > 0) {
                    parsed.add(currStr.toString());
                    currStr.setLength(0);
                }
                parsed.add(o);
            }
        }
        // The trailing literal is flushed here. An empty input gives an empty array.
        if (currStr.length() > 0) {
            parsed.add(currStr.toString());
        }
        return parsed.toArray(new Object[parsed.size()]);
    }
    
	/**
	 * Enables validation when extracting value from a datasource. Note by default this is enabled, you should only
	 * disable this for cases where values will be retrieved as lazy as possible so validation needs to consistent by another
	 * means, usually datasource.open().
	 * @param doValidation enable|disable validation.
	 */
    public void setValidation(boolean doValidation) {
        // When validation is off, getAndValidateDataSource does not open sources, so the caller
        // must open them first.
        this.doValidation = doValidation;
    }
    
    /** 
	 * Validiates a variable. 
	 * @param dataSource name of the datasource
	 * @param element name
	 * @param op operator name
	 */
    protected void checkParamValue(String dataSource, String element, String op) throws DataSourceException {
        DataSource ds = getAndValidateDataSource(dataSource);
        if (element != null) {
            // The returned descriptor is unused; the call only checks that the element exists.
            ds.getElement(element);
        }
        // The result is likewise unused; this only checks that the operation name resolves.
        OperationDescriptor.lookupByName(op);
    }

    /**
	 * Resolves a variable to a value by interrogating it's datasource. If validation is enabled and the datasource is not already in a open state it will be opened. 
	 * @param dataSource name of the datasource
	 * @param element name
	 * @param op operator name
	 * @return String value retrieved
	 * @exception DataSourceException
	 * @see com.brinoro.task.datasource.model.Datasource.getValue
	 */
    protected String getParamValue(String dataSource, String element, String op) throws DataSourceException {
        DataSource ds = getAndValidateDataSource(dataSource);
        ElementDescriptor ed = null;
        if (element != null) {
            ed = ds.getElement(element);
        }
        OperationDescriptor od = OperationDescriptor.lookupByName(op);
        return getParamValue(ds, ed, od);
    }

    /**
	 * Retrieves value from a datasource
	 * @param DataSource object
	 * @param ElementDescriptor passed to datasource
	 * @param OperationDescriptor passed to datasource
	 * @return String of the value retrieved
	 * @exception DataSourceException
	 */
    private String getParamValue(DataSource dataSource, ElementDescriptor element, OperationDescriptor op) throws DataSourceException {
        return dataSource.getValue(element, op);
    }

    /**
	 * Looks up the datasource and, if validation is enabled, opens it when not open
	 * @param dataSource name of the datasource
	 * @return DataSource object
	 * @exception DataSourceException
	 */
    private DataSource getAndValidateDataSource(String dataSource) throws DataSourceException {
        DataSource ds = getDataSource(dataSource);
        if (ds == null) {
            throw new DataSourceException("Data source: " + dataSource + " is undefined.");
        }
        else if (doValidation && !ds.isOpen()) {
            ds.open();
        }
        return ds;
    }
    
    /**
	 * Debugs the datasource model
	 * @return String dump
	 */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("DataSourceModelImpl:\n");

        for (DataSource ds : getDataSources()) {
            buf.append(ds.toString());
        }
        
        return buf.toString();
    }
}
