package examples.tasks;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/**
 * Defines the task parameters for the <a href="EchoParmTask.html">EchoParmTask</a>.
 *
 * @see TaskBeanInfo
 */
public class EchoParmTaskBeanInfo extends TaskBeanInfo {
    private static final Class beanClass = EchoParmTask.class;

    // public methods -------------------------------------------------

    /**
     * Returns the descriptors for all the properties of the Task.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // The name "Message" is matched to the getMessage/setMessage pair; the last argument is
        // the default shown to the user and should stay in step with the setter's documented
        // default.
        addTaskParameter(beanClass, "Message", "Message",
                "Message string to log", "Hello Mom!");
        return getBeanProperties();
    }

    /**
     * Returns the description of the bean.
     */
    public BeanDescriptor getBeanDescriptor() {
        // The "description" and "classInfo" keys carry the short and long texts the task framework
        // shows for this task.
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description", "Echo Messages to log");
        bd.setValue("classInfo", "Echo the specified message to log.");
        return bd;
    }
}
