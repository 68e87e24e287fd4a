/*
 * Describes the parameters of HttpInitTask to the task framework. getPropertyDescriptors first
 * drops the inherited Timeout property and turns off result reporting, then registers each HTTP
 * setting with its name, label, help text and default value, and returns the descriptors collected
 * by the base class. getBeanDescriptor supplies the display description and info text.
 * HttpInitTaskParameterEditor recognises parameters by these same name strings, so a rename here
 * must also be made there.
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.api.TaskBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

public class HttpInitTaskBeanInfo extends TaskBeanInfo {

    private static final Class beanClass = HttpInitTask.class;

    private static String supportedChiperSuites = null;

    /* ************************************************************
     * Public Members
     * ************************************************************
     */

    public static final String USERAGENT_PARAMNAME = "UserAgent";

    /**
     * The removal and the disabling run before any parameter is added, and getBeanProperties
     * returns whatever the base class has collected by the end.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {

        removeBeanProperty("Timeout");

        disableReportResult();

        // The default value also fixes the parameter's type, which matters for the editor's casts
        // below.
        addTaskParameter(beanClass, USERAGENT_PARAMNAME, "User Agent", "User Agent (Browser)", "BrinoRo");

        addTaskParameter(beanClass, "contentTypes", "Save Content Types", "Comma separated list of content types to be saved(e.g text/, application/xml)", "text/");

        addTaskParameter(beanClass, "AuthUser", "Username", "User name for HTTP authentication (emtpy means no authentication)", "");
        addTaskParameter(beanClass, "AuthPw", "Password", "Password for HTTP authentication (emtpy means no authentication)", "");

        // Keep this default a Boolean: the editor casts the UseURLRewriting value to Boolean when
        // filling its check box.
        addTaskParameter(beanClass, "UseURLRewriting", "Use URL-rewriting", "Specifies if URL-rewriting is used by server", false);
        addTaskParameter(beanClass, "PreIDPattern", "Session Id String", "String that identifies the session id parameter", ";$sessionid$");

        addTaskParameter(beanClass, "LocalHost", "Local Host", "Local address to be used when creating connections (empty means default local host)", "");

        // An empty host leaves the editor's Use Proxy box unchecked; any non-empty value checks
        // it.
        addTaskParameter(beanClass, "ProxyHost", "Proxy Host", "Proxy Host (empty means no proxy)", "");
        // -1 serves as the default port; the editor shows it only as text in the port field.
        addTaskParameter(beanClass, "ProxyPort", "Proxy Port", "Proxy Port", -1);
        addTaskParameter(beanClass, "ProxyAuthUser", "Proxy Username", "Proxy username for HTTP authentication (empty means no authentication)", "");
        addTaskParameter(beanClass, "ProxyAuthPw", "Proxy Password", "Proxy password for HTTP authentication (empty means no authentication)", "");

        // The editor turns this comma list into three check boxes and writes it back in the fixed
        // order SSLv2, SSLv3, TLSv1.
        addTaskParameter(beanClass, "enableSSLProtocols", "SSL Protocols", "Comma separated list of enabled protocols (SSLv2, SSLv3 or TLSv1) (empty means default SSLv2 compatibility mode)", "");
        addTaskParameter(beanClass, "enableSSLCipherSuites", "SSL Cipher Suites", "Comma separated list of enabled ciper suites (empty means use all available)", "");

        // Keep Boolean: the editor casts http10 to Boolean for its version radio buttons.
        addTaskParameter(beanClass, "http10", "HTTP 1.0", "Set to force HTTP protocol version 1.0. By default HTTP 1.1 is used.", false);
        // Keep Integer: the editor casts kbps to Integer, and its bandwidth combo shows -1 as
        // "None".
        addTaskParameter(beanClass, "kbps", "Bandwidth Limit", "Set simulated bandwidth limitation in kbit per second (kbit/s) (-1 for no limitation).", -1);

        return getBeanProperties();
    }

    public BeanDescriptor getBeanDescriptor() {

        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue("description", "HTTP init task");
        bd.setValue("classInfo",
                "This task is used to initiate common HTTP parameters,\n"+
                "used by Htpp tasks following this task\n"+
                "\n");
        return bd;
    }
}
