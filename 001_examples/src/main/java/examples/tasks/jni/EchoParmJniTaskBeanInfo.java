/*
 * Describes EchoParmJniTask to the task framework: one editable "Message" parameter and a bean
 * description for display. Both methods build their descriptors from the shared beanClass
 * constant.
 */
package examples.tasks.jni;

import com.brinoro.task.api.TaskBeanInfo;
import com.brinoro.task.api.TaskParameterException;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * Defines the task parameters for the <a href="EchoParmJniTask.html">
 * EchoParmJniTask</a>.
 *
 * @see TaskBeanInfo
 */
public class EchoParmJniTaskBeanInfo extends TaskBeanInfo {
    private static final Class beanClass = EchoParmJniTask.class;

    /**
     * Introspection resolves the name "Message" to the task's getMessage and setMessage pair. If
     * that pair cannot be found, the IntrospectionException is rethrown as a
     * TaskParameterException carrying its toString text.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor messageDescr = new PropertyDescriptor(
                    "Message", beanClass);
            messageDescr.setDisplayName("Message");
            messageDescr.setShortDescription("Message string to echo to stdout");
            // This default matches the default message given in the task's setter comment.
            messageDescr.setValue("defaultValue", "Hello Mom!");
            addBeanProperty(messageDescr);
            return getBeanProperties();
        } catch (IntrospectionException e) {
            throw new TaskParameterException(e.toString());
        }
    }

    /**
     * Returns the description of the bean.
     */
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description",
                "Echo a string to stdout using a native printout");
        bd.setValue("classInfo",
                "Echo the message to stdout using a native printout.");
        return bd;
    }
}
