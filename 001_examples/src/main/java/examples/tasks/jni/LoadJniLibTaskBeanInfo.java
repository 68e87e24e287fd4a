/*
 * Describes LoadJniLibTask to the framework: it drops any "Timeout" parameter, exposes a single
 * "libName" parameter with an empty default, and supplies display text for the task.
 */
package examples.tasks.jni;

import com.brinoro.task.api.TaskBeanInfo;
import com.brinoro.task.api.TaskParameterException;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * Defines the task parameters for the <a href="LoadJniLibTask.html">
 * LoadJniLibTask</a>.
 *
 * @see TaskBeanInfo
 */
public class LoadJniLibTaskBeanInfo extends TaskBeanInfo {
    private static final Class beanClass = LoadJniLibTask.class;

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // "Timeout" is removed before "libName" is added, so the returned set leaves out
            // "Timeout" but still includes "libName".
            removeBeanProperty("Timeout");
            
            // "libName" maps to getLibName and setLibName. If introspection fails, the
            // TaskParameterException carries only the exception's message, without the class name
            // that toString would add.
            PropertyDescriptor libName = new PropertyDescriptor("libName", beanClass);
            libName.setDisplayName("Library Name");
            libName.setShortDescription("JNI Library Name.");
            libName.setValue("defaultValue", "");
            addBeanProperty(libName);
            return getBeanProperties();
        } catch (IntrospectionException e) {
            throw new TaskParameterException(e.getMessage());
        }
    }

    /**
     * Returns the description of the bean.
     */
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description", "Load a JNI library");
        bd.setValue("classInfo", "This task loads a JNI library\n");
        return bd;
    }
}
