/*
 * Applies a regular expression to the current result's string data and copies the capturing groups
 * of the first match, in order, into runtime variables named by a comma-separated list. The
 * pattern and variable names must be set before execute runs. failOnError decides whether a
 * missing match, or a mismatch between groups and names, throws TaskExecuteException or is only
 * logged at debug level.
 */
package com.brinoro.task.tasks.extract;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexTask implements Task {
	
	private boolean failOnError;
	/**
	 * Held trimmed by setVariables, so leading and trailing spaces never reach the name split.
	 */
	private String variables;
	private String pattern;
	
	@Override
	public void execute(final TaskRuntime taskRuntime, final TaskResultHandler taskResultHandler) throws TaskExecuteException {
		
		// The pattern is compiled again on every call, and only the first match is used.
		Matcher m = Pattern.compile(pattern).matcher(taskResultHandler.getStringData());
		if (m.find()) {
			// assign the captured group data to the, comma-separated, list of variables
			taskRuntime.log(TaskLog.LOG_DEBUG, "match: start={0} end={1}", new Object[]{m.start(0), m.end(0)});
			// Splitting on commas with optional surrounding spaces turns "a , b" into [a, b]. An
			// empty string yields no names at all, not one empty name.
			String[] varNames = variables.length() > 0 ? variables.split("\\s*,\\s*") : new String[0];
			int numGroups = m.groupCount();
			// Names and groups must pair up exactly, and on a mismatch no variable is set.
			if (numGroups != varNames.length) {
				String msg = numGroups + " matches found. Number of variables: " + varNames.length;
				if (failOnError) {
					throw new TaskExecuteException(msg);
				} else {
					taskRuntime.log(TaskLog.LOG_DEBUG, msg);
					return;
				}
			}
			for (int i = 0; i < varNames.length; i++) {
				String varName = varNames[i];
				// Group 0 is the whole match, so name i takes group i+1. For example, (\d+)-(\d+)
				// on "id 12-34" with names "a,b" gives a=12 and b=34.
				String val = m.group(i + 1);
				taskRuntime.log(TaskLog.LOG_DEBUG, "{0} = ''{1}'' (start={2} end={3})", new Object[]{varName, val, m.start(i+1), m.end(i+1)});
				taskRuntime.setVariable(varName, val);
			}
		} else {
			String msg = "no match found for " + pattern;
			if (failOnError) {
				throw new TaskExecuteException(msg);
			} else {
				taskRuntime.log(TaskLog.LOG_DEBUG, msg);
			}
		}
	}

	public Boolean getFailOnError() {
		return failOnError;
	}

	public void setFailOnError(Boolean failOnError) {
		this.failOnError = failOnError;
	}

	public String getVariables() {
		return variables;
	}

	public void setVariables(String variables) {
		this.variables = variables.trim();
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

}
