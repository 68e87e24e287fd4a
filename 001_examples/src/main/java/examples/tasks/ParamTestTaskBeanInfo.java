package examples.tasks;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.TaskBeanInfo;
import com.brinoro.task.api.TaskParameterException;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * Defines the task parameters for the <a href="ParamTestTask.html">ParamTestTask</a>.
 *
 * @see TaskBeanInfo
 */
public class ParamTestTaskBeanInfo extends TaskBeanInfo {
    private static final Class beanClass = ParamTestTask.class;

    // public methods -------------------------------------------------

    /**
     * Returns the descriptors for all the properties of the Task.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Removing "Timeout" keeps the inherited timeout parameter out of this task's list; it
        // must happen before getBeanProperties is called.
        removeBeanProperty("Timeout");
        try {
            // String.   use the supplied default editor
            PropertyDescriptor pd = new PropertyDescriptor(
                    "stringValue", beanClass);
            pd.setDisplayName("String Value");
            pd.setShortDescription("Test String");
            pd.setValue("defaultValue", new String("holla"));
            addBeanProperty(pd);

            // StringBuffer.  use the supplied default editor
            pd = new PropertyDescriptor("stringBufferValue", beanClass);
            pd.setDisplayName("StringBuffer Value");
            pd.setShortDescription("Test StringBuffer");
            pd.setValue("defaultValue",
                    new StringBuffer("Many lines of text.\nLine 2."));
            addBeanProperty(pd);

            // Integer.  use the supplied default editor
            pd = new PropertyDescriptor("intValue", beanClass);
            pd.setDisplayName("Integer Value");
            pd.setShortDescription("Test Integer");
            pd.setValue("defaultValue", new Integer(7));
            addBeanProperty(pd);

            // Long.  use the supplied default editor
            pd = new PropertyDescriptor("longValue", beanClass);
            pd.setDisplayName("Long Value");
            pd.setShortDescription("Test Long");
            pd.setValue("defaultValue", new Long(777777777));
            addBeanProperty(pd);

            // Float.  use the supplied default editor
            pd = new PropertyDescriptor("floatValue", beanClass);
            pd.setDisplayName("Float Value");
            pd.setShortDescription("Test Float");
            pd.setValue("defaultValue", new Float(17.4));
            addBeanProperty(pd);

            // Double.  use the supplied default editor
            pd = new PropertyDescriptor("doubleValue", beanClass);
            pd.setDisplayName("Double Value");
            pd.setShortDescription("Test Double");
            // This default has enough significant digits to show whether a double keeps full
            // precision through the editor.
            pd.setValue("defaultValue", new Double(1.1111111111112222E12));
            addBeanProperty(pd);

            // Boolean.  use the supplied default editor
            pd = new PropertyDescriptor("booleanValue", beanClass);
            pd.setDisplayName("Boolean Value");
            pd.setShortDescription("Test Boolean");
            pd.setValue("defaultValue", new Boolean(true));
            addBeanProperty(pd);

            // KeyValueVector.  use the supplied default editor
            pd = new PropertyDescriptor("vectorValue", beanClass);
            pd.setDisplayName("KeyValueVector Value");
            pd.setShortDescription("Test KeyValueVector");
            pd.setValue("defaultValue", new KeyValueVector());
            addBeanProperty(pd);

            return getBeanProperties();
        } catch (IntrospectionException e) {
            // Reporting an introspection failure as TaskParameterException means one bad
            // descriptor fails the whole list; no partial list is returned.
            throw new TaskParameterException(e.toString());
        }
    }

    /**
     * Returns the description of the bean.
     */
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description", "Parameter Test task");
        bd.setValue("classInfo", "Parameter Test Task.\n\nUsed for tests only.");
        return bd;
    }
}
