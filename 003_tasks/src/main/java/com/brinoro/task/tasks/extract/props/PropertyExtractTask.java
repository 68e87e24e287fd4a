/*
 * Loads the previous result text as Java properties content and stores the value of the configured
 * key in the task variable. A missing key is reported through extractGaveNoResults and leaves the
 * variable untouched. An IO failure during loading is passed to error with a message.
 */
package com.brinoro.task.tasks.extract.props;

import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.tasks.extract.ExtractTaskBase;

import java.io.IOException;
import java.io.StringBufferInputStream;
import java.util.Properties;

/**
 * Task that extracts a property value from Java properties content.
 */
public final class PropertyExtractTask extends ExtractTaskBase {

    /**
     * The key looked up in the loaded properties; null until setPropertyName is called.
     */
    private String propertyName = null;
    
    protected void performExtract(final StringBuffer buf)
            throws TaskExecuteException {
        StringBufferInputStream bis =
            new StringBufferInputStream(buf.toString());
        Properties props = new Properties();
        try {
            props.load(bis);
            // load follows the standard properties format, so "a=1" and "a: 1" both give "1", and
            // a repeated key keeps its last value.
            String propValue = props.getProperty(propertyName);
            // A null value means the key is absent from the content.
            if (propValue == null) {
                extractGaveNoResults();
            } else {
                // An empty value such as "a=" is still stored, with only a logged warning, so an
                // empty variable is told apart from no result.
                if ("".equals(propValue)) {
                    if (doLog) {
                        log("WARNING property '" + propertyName +
                            "' was found but value was empty string");    
                    }    
                } 
                setVariable(getVariableName(), propValue);
            }
        } catch (IOException ioe) {
            error("failed to extract property due to IO failure",
                  ioe);
        }
    }

    public void setPropertyName(final String name) {
        this.propertyName = name;
    }
    
    public String getPropertyName() {
        return this.propertyName;
    }
}
