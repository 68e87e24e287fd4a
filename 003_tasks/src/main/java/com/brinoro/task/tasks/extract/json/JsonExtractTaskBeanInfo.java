/*
 * Publishes JsonExtractTask's four configurable properties, their defaults and a long help text to
 * the bean-based task configuration, with the inherited Timeout property removed.
 */
package com.brinoro.task.tasks.extract.json;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class JsonExtractTaskBeanInfo extends TaskBeanInfo {
	
	private final static Class beanClass = JsonExtractTask.class;

	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		// Only Timeout is removed here, so any other inherited entries are returned alongside the
		// four added below.
		removeBeanProperty("Timeout");
		// The default jsonResult is the variable execute writes the extracted text into unless the
		// user changes it.
		addTaskParameter(beanClass, "variableName", "Set Variable Name", "Name of variable to store found string as.", "jsonResult");		
		// An empty StringBuffer default makes getDataToParse fall back to the previous task's
		// string data.
		addTaskParameter(beanClass, "data", "JSON Data", "JSON Data to be parsed (previous content if empty)", new StringBuffer());		
		// The default name.name parses into two plain name steps, reading key name inside key
		// name.
		addTaskParameter(beanClass, "jsonPath", "JSON Path Expression", "String specifying the JSON path expression ", "name.name");		
		// With the default true, a missing input, a bad path or an absent result stops the task
		// instead of only being logged.
		addTaskParameter(beanClass, "failOnError", "Fail On Error", "True to fail on error (such as when string not found)", true);		
		return getBeanProperties();
	}
	
	
	/**
	 * Attaches a one-line description and the long classInfo help as named values on the
	 * descriptor.
	 */
	@Override
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setValue("description", "JSON extract task using JSON path");
		// The examples follow from JsonPath. store.bicycle.color is three name steps ending at
		// "red". In store.book[2].title the bracket index is zero-based, so 2 picks the third
		// book. store.book.count() gives the array length 4. random() draws one book with the
		// shared Random, and .title then reads that book.
		bd.setValue("classInfo",
                    "Task used to extract from JSON (JavaScript Object Notation) using JSON path expressions.\n" +
                    "JSON path expressions is similar to (limited) XPath expression.\n\n" +
                    "A short examples follows. Suppose the parameter 'Variable Name' has been specified\n" +
                    " to 'result' and imagine a previous task getting the following JSON string:\n\n" +
                    "{ \"store\": {\n" +
                    "    \"bicycle\": {\n" +
                    "      \"color\": \"red\",\n" +
                    "      \"price\": 19.95\n" +
                    "    },\n" +
                    "    \"book\": [ \n" + 
        			"      { \"category\": \"reference\",\n" +
        			"        \"author\": \"Nigel Rees\",\n" +
        			"        \"title\": \"Sayings of the Century\",\n" +
        			"        \"price\": 8.95\n" +
        			"      },\n" +
        			"      { \"category\": \"fiction\",\n" +
        			"        \"author\": \"Evelyn Waugh\",\n" +
        			"        \"title\": \"Sword of Honour\",\n" +
        			"        \"price\": 12.99\n" +
        			"      },\n" +
        			"      { \"category\": \"fiction\",\n" +
        			"        \"author\": \"Herman Melville\",\n" +
        			"        \"title\": \"Moby Dick\",\n" +
        			"        \"isbn\": \"0-553-21311-3\",\n" +
        			"        \"price\": 8.99\n" +
        			"      },\n" +
        			"      { \"category\": \"fiction\",\n" +
        			"        \"author\": \"J. R. R. Tolkien\",\n" +
        			"        \"title\": \"The Lord of the Rings\",\n" +
        			"        \"isbn\": \"0-395-19395-8\",\n" +
        			"        \"price\": 22.99\n" +
        			"      }\n" +
        			"    ]\n" +
        			"  }\n" +
        			"}  \n\n" +
        			"   JSON Path Expression                             result\n" +
        			"   --------------------                             -------\n" +
        			"   store.bicycle.color                              red\n" +
        			"   store.book[2].title                              Moby Dick \n\n"+
        			"Note that arrays access is possible using brackets \"[]\".\n\n" +
        			"\n" +
        			"In addition the following functions are avalable: count() to return\n" +
        			"no of items, random() to access random item and keys() to get keys.\n" + 
        			"This allows for the following expressions to be used:\n\n" +
        			"   JSON Path Expression                             result\n" +
        			"   --------------------                             -------\n" +
        			"   store.book.random().title                        random book title\n" +
         			"   store.book.count()                               4 \n\n"
        		);
		
		
		return bd;		
	}


}
