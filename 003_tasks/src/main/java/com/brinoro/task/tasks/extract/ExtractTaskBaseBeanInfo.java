/*
 * Sets up the configuration parameters shared by every extract task; the subclass BeanInfos call
 * initBeanProperties before adding their own parameters.
 */
package com.brinoro.task.tasks.extract;

import com.brinoro.task.api.TaskBeanInfo;

public class ExtractTaskBaseBeanInfo extends TaskBeanInfo  {
    
    private static final Class beanClass = ExtractTaskBase.class;
    
    protected void initBeanProperties() {
        
        // Hides the inherited Timeout parameter and defaults ReportResult to false before the
        // extract-specific parameters are added.
        removeBeanProperty("Timeout");
        changeDefaultValue("ReportResult", Boolean.FALSE);
        
        addTaskParameter(beanClass,
                "VariableName",
                "Variable Name",
                "Name of variable to store found string as.",
                ""
                );
        
        // Advertises true as the default, so configured tasks fail on a missed extract unless they
        // opt out.
        addTaskParameter(beanClass,
                "FailOnError",
                "Fail On Error",
                "True to fail on error (such as when string not found)",
                new Boolean( true )
                );
    }
    
}
