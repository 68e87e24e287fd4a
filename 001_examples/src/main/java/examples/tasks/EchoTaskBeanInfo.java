package examples.tasks;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;

/**
 * Defines the task attributes for the <a href="EchoTask.html">EchoTask</a>.
 *
 * @see TaskBeanInfo
 */
public class EchoTaskBeanInfo extends TaskBeanInfo {
    private static final Class beanClass = EchoTask.class;

    // public methods -------------------------------------------------

    /**
     * Returns the description of the bean.
     */
    public BeanDescriptor getBeanDescriptor() {
        // Only the bean description is supplied here; property descriptors come from whatever
        // TaskBeanInfo provides by default.
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description", "Echoes a message to the log");
        bd.setValue("classInfo", "Echoes a message to the log");
        return bd;
    }
}
