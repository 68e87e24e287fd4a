package com.brinoro.task.tasks.net;

import com.brinoro.task.api.TaskBeanInfo;

/**
 * This class should be used as the base class for BeanInfos for all
 * Net tasks types.
 */
public class NetTaskBeanInfo extends TaskBeanInfo
{
    /**
     * Registers the shared host and useUDP parameters; subclasses call this before adding their
     * own.
     */
    protected void addNetBeanProperties(Class beanClass)
    {
        addTaskParameter(beanClass, "host",
                         "Host",
                         "Server Host or IP Adress",
                         "www.server.example");
        
        // A default of false means TCP is used unless UDP is chosen.
        addTaskParameter(beanClass, "useUDP",
                         "UDP",
                         "Use UDP (TCP is default)",
                         new Boolean(false));
    }
}
