/*
 * Extends log4j's pattern parser with one conversion character, R, which prints a task event's run
 * id and, when present, its task path. Every other character is handled by the base parser.
 */
package com.brinoro.task.log.log4j;

import org.apache.log4j.helpers.FormattingInfo;
import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.helpers.PatternParser;
import org.apache.log4j.spi.LoggingEvent;

public class TaskPatternParser
    extends PatternParser
{
    static final char   RUNTIME_CHAR      = 'R';

    public TaskPatternParser(String pattern)
    {
        super(pattern);
    }

    public void finalizeConverter(char c)
    {
        PatternConverter pc = null;
        switch (c)
        {
            case RUNTIME_CHAR:
                pc = new TaskRuntimePatternConverter(formattingInfo);
                // Clears the literal text gathered for this specifier, as the base parser does for
                // its own converters, so it is not emitted again as literal output.
                currentLiteral.setLength(0);
                addConverter(pc);
                break;

            default:
                super.finalizeConverter(c);
        }
    }

    private static class TaskRuntimePatternConverter
        extends PatternConverter
    {
        TaskRuntimePatternConverter(FormattingInfo formattingInfo)
        {
            super(formattingInfo);
        }

        public String convert(LoggingEvent event)
        {
            String result           = null;
            TaskLoggingEvent taskEvent = null;
            // Events that are not TaskLoggingEvents yield null.
            if (event instanceof TaskLoggingEvent) {
                taskEvent = (TaskLoggingEvent)event;
                result    = convert(taskEvent);
            }
            return result;
        }

        public String convert(TaskLoggingEvent event)
        {
            String result = event.runtimeID;
            // Example: id r1 with path a/b gives "r1, a/b"; an empty path gives just "r1".
            if (event.taskPath != null && event.taskPath.length() > 0) {
                result += ", " + event.taskPath;
            }
            return result;
        }
    }
}
