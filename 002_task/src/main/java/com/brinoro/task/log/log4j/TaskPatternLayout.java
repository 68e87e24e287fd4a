/*
 * Log4j PatternLayout whose parser also understands %R; a null pattern falls back to the default
 * conversion pattern.
 */
package com.brinoro.task.log.log4j;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.PatternParser;

public class TaskPatternLayout
    extends PatternLayout
{
    public TaskPatternLayout()
    {
        this(DEFAULT_CONVERSION_PATTERN);
    }

    public TaskPatternLayout(String pattern)
    {
        super(pattern);
    }

    public PatternParser createPatternParser(String pattern)
    {
        return new TaskPatternParser(pattern == null ? DEFAULT_CONVERSION_PATTERN : pattern);
    }
}
