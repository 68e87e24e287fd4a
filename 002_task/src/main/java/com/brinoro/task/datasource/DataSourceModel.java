package com.brinoro.task.datasource;

import com.brinoro.task.datasource.model.DataSource;
import com.brinoro.task.datasource.model.DataSourceInfo;

import java.util.Collection;

/**
 * Callers pair each open() with at least one close(). Extra close() calls are harmless.
 */
public interface DataSourceModel {

	/**
	 * Initializes all data sources.
	 * A call to open() must always be succeeded by a call to close(). It does not
     * hurt to call close() more than once.
	 *
	 * @throws DataSourceException when an error occurs
	 */
	void open() throws DataSourceException;

	/**
	 * Closes all data sources.
     * A call to open() must always be succeeded by a call to close(). It does not
     * hurt to call close() more than once.
	 */
	void close();

	/**
	 * Resets this model so it can be reused in a new load.
	 */
	void reset();
	

	/**
	 * Retrieves the value for a specific symbol.
	 * @param symbol the symbol, either a "built in" or a registered symbol.
	 * @return a String value for the parameter symbol.
	 * @throws DataSourceException if an error occurs.
	 */
	String getParamValue(String symbol) throws DataSourceException;

	/**
	 * Check the format and content of a particular datasource symbol.
	 *
	 * @param dsParam dsParam is on the form ${PARAM_NAME}
	 * @throws DataSourceException when an error occurs
	 */
	void checkParamValue(String dsParam) throws DataSourceException;

	/**
	 * Returns true if dsParam is on the form of a datasource variable,
	 * that is of the form ${PARAM_NAME}.
	 *
	 * @param   dsParam    a string.
	 * @return  <tt>true</tt> if dsParam is a datasource parameter;
	 *          <tt>false</tt> otherwise.
	 */
	boolean isDataSourceParam(String dsParam);

	/**
	 * Returns true if the specified text contains one or more datasource
	 * variables, that is of the form ${PARAM_NAME}.
	 *
	 * @param   text a string.
	 * @return  <tt>true</tt> if text contains one or more datasource
	 * paramaters; <tt>false</tt> otherwise.
	 */
	boolean containsDataSourceParam(String text);

	/**
	 * Returns a datasource variable.
	 *
	 * @param dsParam a datasource variable of the form ${NAME.ELEMENT.OPERATION}
	 * @return a datasource variable
	 */
	DataSourceVariable createVariable(String dsParam) throws DataSourceException;

	/**
	 * Parses a string containing datasources.
	 * Example: "test${VAR1}test${VAR2}"
	 *
	 * @param s the string containing one or several datasources to be parsed
	 * @return an array containing values for all datasources
	 * @throws DataSourceException when an error occurs
	 */
	Object[] parseVariables(String s)
			throws DataSourceException;

	/**
	 * Returns the default data source infos.
	 *
	 * @return an array with default datasources
	 */
	DataSourceInfo[] getDefaultDataSourceInfos();

	/**
	 * Returns a collection of data source infos available in this model.
	 *
	 * @return a collection of available data source infos
	 */
	Collection getDataSourceInfos();

	/**
	 * Returns a collection of data sources available in this model.
	 *
	 * @return a collection of available data sources
	 */
	Collection getDataSources();

	/**
	 * Returns a data source from this model.
	 *
	 * @param  name the name of the data source.
	 * @return a data source from this model or null if no data source with
	 * 		   the specified name exists
	 */
	DataSource getDataSource(String name);

	/**
	 * Add a data source to the model.
	 *
	 * @param ds the data source to be added
	 */
	void addDataSource(DataSource ds);

	/**
	 * Removes a data source from the model.
	 *
	 * @param ds the data source to be removed
	 */
	void deleteDataSource(DataSource ds);

	/**
	 * Renames one data source.
	 *
	 * @param oldName the former name of the data source.
	 * @param newName the new name of the data source.
	 */
	void renameDataSource(String oldName, String newName);

	/**
	 * Sets the data sources in the model.
	 *
	 * @param dataSources      a Collection of <code>DataSource</code> objects
     * @throws DataSourceException              if data sources can't be set
	 */
	void setDataSources(Collection dataSources)
			throws DataSourceException;

	/**
	 * Enables/disables validation of data sources.
	 *
	 * @param value enable validation if true
	 */
	void setValidation(boolean value);
}
