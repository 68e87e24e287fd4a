/*
 * Evaluates a dotted JSON path expression through JsonPath and stores the resulting text in one
 * runtime variable. The input is the task's own data property, or the previous result's string
 * data when that property is empty. getDataToParse picks the input, and jsonExtract turns JSON
 * errors into TaskExecuteException. execute then uses failOnError to decide whether a failure
 * propagates or is logged at debug level and ignored.
 */
package com.brinoro.task.tasks.extract.json;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import org.json.JSONException;

public class JsonExtractTask implements Task {

	private String variableName;
	private StringBuffer data;
	private String jsonPath;
	private boolean failOnError;

	
	protected static final String NO_DATA_EXISTS = "No data exists to extract from, previous result did not produce any content.";

	@Override
	public void execute(TaskRuntime taskRuntime,
			TaskResultHandler taskResultHandler) throws TaskExecuteException {
		StringBuffer jsonData = getDataToParse(taskRuntime, taskResultHandler);
		if (jsonData==null) {
			return; // getDataToParse returned null, signaling that no error shall be triggered
		}
		
		// Pretty-printing reparses the whole document, so it runs only when the runtime's log
		// level is at or below LOG_DEBUG.
		if(taskRuntime.getLogLevel() <= TaskLog.LOG_DEBUG) {
			 taskRuntime.log(TaskLog.LOG_DEBUG, "Extracting from JSON: \n{0}", JsonPath.prettyPrint(jsonData.toString()));
		}
		try {
			String res = jsonExtract(taskRuntime, jsonData);
			
			// A null result becomes the same exception type, so the catch below treats it like a
			// parse error.
			if(res == null) {
				throw new TaskExecuteException("Extract failed (no result); variable '" + variableName + "' not set");
			}
			
			taskRuntime.log(TaskLog.LOG_DEBUG, "Setting variable {0} to: {1}", new Object[]{variableName, res});
			taskRuntime.setVariable(variableName, res);
			
		} catch (TaskExecuteException exe){
			if(failOnError) {
				throw exe;
			} else {
				taskRuntime.log(TaskLog.LOG_DEBUG, "JSON Extract failed: {0} (ignored)", exe.getMessage());
			}
		}
	}

	/**
	 * A non-empty data property wins, otherwise the previous result's string data is used.
	 * Previous content that is empty but not null is still returned as it is.
	 */
	private StringBuffer getDataToParse(TaskRuntime taskRuntime,
			TaskResultHandler taskResultHandler) throws TaskExecuteException {
		StringBuffer theData = getData();
		if (theData != null && theData.length() > 0) {
			return theData;
		} else {
			StringBuffer previousContent = taskResultHandler.getStringData();
			if (previousContent == null) {
				if (failOnError) {
					throw new TaskExecuteException(NO_DATA_EXISTS);
				} else {
					taskRuntime.log(TaskLog.LOG_DEBUG, NO_DATA_EXISTS);
					return null;
				}
			} else {
				return previousContent;
			}
		}
	}
	
	private String jsonExtract(TaskRuntime taskRuntime, StringBuffer content) throws TaskExecuteException {
		try {
			// The path is parsed on every call, so a malformed path also surfaces here as a
			// JSONException.
			JsonPath jp = new JsonPath(jsonPath);
			String res = jp.apply(content.toString());
			taskRuntime.log(TaskLog.LOG_DEBUG, "Result of JSONPath expression: {0}", res);
			return res;
		} catch (JSONException ex) {
			// Only the JSON error's message is carried into the task exception.
			throw new TaskExecuteException("JSON Extract Error: " + ex.getMessage());
		}		
		
	}
	
	public String getVariableName() {
		return variableName;
	}
	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}
	public StringBuffer getData() {
		return data;
	}
	public void setData(StringBuffer data) {
		this.data = data;
	}
	public String getJsonPath() {
		return jsonPath;
	}
	public void setJsonPath(String jsonPath) {
		this.jsonPath = jsonPath;
	}
	public Boolean isFailOnError() {
		return failOnError;
	}
	public void setFailOnError(Boolean failOnError) {
		this.failOnError = failOnError;
	}
}
