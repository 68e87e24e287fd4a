package com.brinoro.task.api;

import com.brinoro.task.runtime.exec.TaskExecNode;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * <p>
 * This class holds JavaBean PropertyDescriptor objects for Task implementations.
 * </p>
 *
 */

public class TaskBeanInfo extends SimpleBeanInfo {
    public static final String TIME_OUT_PROPERTY = "Timeout";
    public static final String REPORT_RESULT_PROPERTY = "ReportResult";

    /**
     * A shared mutable static set; whatever is added to it is visible to every TaskBeanInfo.
     */
    public static final Set<String> DEFAULT_PROPERTIES = new HashSet<String>();

    static {
        DEFAULT_PROPERTIES.add(TIME_OUT_PROPERTY);
        DEFAULT_PROPERTIES.add(REPORT_RESULT_PROPERTY);
    }

    /**
     * A per-instance counter. It only grows, so removing properties leaves gaps until
     * getBeanProperties renumbers them.
     */
    private int index = 0;

    private Vector<PropertyDescriptor> beanProperties = new Vector<PropertyDescriptor>();

    public TaskBeanInfo() {
        // The default Timeout and ReportResult properties always occupy indexes 0 and 1, so they
        // sort ahead of any property a subclass adds.
        addTaskParameter(TaskExecNode.class,
                TIME_OUT_PROPERTY,
                "Timeout",
                "Max time (ms) to execute or wait for result (-1 treated as infinity)",
                new Integer(-1));
        addTaskParameter(TaskExecNode.class,
                REPORT_RESULT_PROPERTY,
                "Report Result",
                "Controls whether result from this task is reported",
                Boolean.TRUE);
    }

    /**
     * Adds a JavaBean property to this bean.
     *
     * @param pd a JavaBean PropertyDescriptor representing
     *           the property of the class that the subclass is
     *           modeling
     */
    public void addBeanProperty(PropertyDescriptor pd) {
        // Stamps the order of insertion; getBeanProperties sorts by this value.
        pd.setValue("index", new Integer(index++));
        beanProperties.addElement(pd);
    }

    /**
     * This method returns all the properties defined for this
     * TaskBeanInfo instance.
     *
     * @return An array of JavaBeans PropertyDescriptor objects.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        return getBeanProperties();
    }

    /**
     * This method returns the module this related to this
     * TaskBeanInfo instance.  This method returns null by
     * default.
     *
     * @return The module this bean is considered to be part of.
     */
    public String getModule() {
        return null;
    }

    /**
     * Removes the first property of this bean whose name matches,
     * ignoring case.
     *
     * @param property The name of the property to remove
     */
    protected void removeBeanProperty(String property) {
        Iterator<PropertyDescriptor> i = beanProperties.iterator();
        while (i.hasNext()) {
            PropertyDescriptor pd = i.next();
            if (pd.getName().equalsIgnoreCase(property)) {
                i.remove();
                return;
            }
        }
    }

    /**
     * Retrieves a JavaBeans PropertyDescriptor associated with a property in this
     * bean.
     *
     * @param property The name of the property
     * @return A JavaBeans PropertyDescriptor associated with the property, if the
     * property exists, and null otherwise
     */
    protected PropertyDescriptor getBeanProperty(String property) {
        for (PropertyDescriptor pd : beanProperties) {
            if (pd.getName().equalsIgnoreCase(property)) {
                return pd;
            }
        }
        return null;
    }

    /**
     * Returns an array of defined JavaBeans PropertyDescriptor objects.
     * This is used by getPropertyDescriptors().
     *
     * @return An array of JavaBeans PropertyDescriptor objects
     */
    protected PropertyDescriptor[] getBeanProperties() {
        // Returns null rather than an empty array when no properties remain. SimpleBeanInfo treats
        // null as "use introspection", so this difference matters.
        if (beanProperties.size() > 0) {
            // Sort by the "index" value
            for (int i = 0; i < beanProperties.size(); i++) {
                PropertyDescriptor aProp = beanProperties.elementAt(i);
                // A swap-based selection pass. aProp is not refreshed after a swap, so later
                // comparisons in the same row still use the old element. The result is only a full
                // sort while the stored indexes are already in order, as addBeanProperty keeps
                // them.
                for (int j = i; j < beanProperties.size(); j++) {
                    PropertyDescriptor bProp = beanProperties.elementAt(j);
                    Integer aIndex = (Integer) aProp.getValue("index");
                    Integer bIndex = (Integer) bProp.getValue("index");
                    if (bIndex.intValue() < aIndex.intValue()) {
                        beanProperties.setElementAt(bProp, i);
                        beanProperties.setElementAt(aProp, j);
                    }
                }
            }
            PropertyDescriptor[] pd = new PropertyDescriptor[beanProperties.size()];
            for (int i = 0; i < beanProperties.size(); i++) {
                PropertyDescriptor prop = beanProperties.elementAt(i);
                // Renumbers to 0..n-1, closing gaps left by removals. For example, indexes 0, 2, 5
                // become 0, 1, 2. Later additions still continue from the old counter.
                prop.setValue("index", new Integer(i));
                pd[i] = prop;
            }
            return pd;
        }
        return null;
    }

    /**
     * Adds a task parameter to the bean.
     *
     * @param beanClass      The class the bean describes
     * @param parameterName  The property name
     * @param displayName    The name to display to any graphical
     *                       development tools
     * @param shortDescription A short description of the property
     * @param defaultValue     The default value when this bean is created
     */
    protected void addTaskParameter(Class beanClass,
                                    String parameterName,
                                    String displayName,
                                    String shortDescription,
                                    Object defaultValue) {

        try {
            // Throws if beanClass has no matching getter and setter for parameterName; that
            // failure is rethrown unchecked as TaskParameterException.
            PropertyDescriptor pd = new PropertyDescriptor(parameterName, beanClass);
            pd.setDisplayName(displayName);
            pd.setShortDescription(shortDescription);
            pd.setValue("defaultValue", defaultValue);
            addBeanProperty(pd);
        } catch (IntrospectionException ie) {
            throw new TaskParameterException(ie.toString());
        }
    }

    /**
     * Changes the default value for the specified parameter.  If the parameter
     * is not defined, a TaskParameterException is thrown.
     *
     * @param parameterName The name of the parameter to change
     * @param defaultValue    The new default value
     */
    protected void changeDefaultValue(String parameterName, Object defaultValue) {
        PropertyDescriptor pd = getBeanProperty(parameterName);
        if (pd == null) {
            throw new TaskParameterException("No parameter named: " + parameterName);
        } else {
            pd.setValue("defaultValue", defaultValue);
        }
    }

    /**
     * Removes the report result property.
     */
    protected void disableReportResult() {
        removeBeanProperty(REPORT_RESULT_PROPERTY);
    }

    /**
     * Same as getBeanProperties.
     */
    protected PropertyDescriptor[] getTaskBeanProperties() {
        return getBeanProperties();
    }

    /**
     * Removes a property from this view if it exists.
     *
     * @see #DEFAULT_PROPERTIES
     */
    protected void removeDefaultBeanProperty(String property) {
        removeBeanProperty(property);
    }

    /**
     * Adds the timeout property to the view. Any other property name is ignored.
     *
     * @see #DEFAULT_PROPERTIES
     */
    protected void addDefaultBeanProperty(String property) {
        // Only TIME_OUT_PROPERTY can be re-added here. Calling this while Timeout is still present
        // adds a second descriptor with the same name.
        if (property.equals(TIME_OUT_PROPERTY)) {
            addTaskParameter(TaskExecNode.class,
                    TIME_OUT_PROPERTY,
                    "Timeout",
                    "Max time (ms) to execute or wait for result (-1 treated as infinity)",
                    new Integer(-1));
        }
    }

}
