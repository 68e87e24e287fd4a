/*
 * Describes XmlXPathExtractTask to a bean-based editor. It adds the XPath expression and the
 * namespace mappings on top of the base extract properties. The descriptor carries a short name
 * and a help text with an example.
 */
package com.brinoro.task.tasks.extract.xml;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.tasks.extract.ExtractTaskBaseBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

/** 
 * The bean information used for describing the properties for a XPATH extract task based on xml.
 * <br>
 */
public
class XmlXPathExtractTaskBeanInfo extends ExtractTaskBaseBeanInfo
{
    private final static Class beanClass = XmlXPathExtractTask.class;
    
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // The base extract properties are set up first. The two additions here join the same
        // collection that getBeanProperties() returns.
        super.initBeanProperties();

        addTaskParameter(
            beanClass, "XpathExpression", "Xpath Expression", "String specifying the xpath expression ", "");
        // The default is an empty KeyValueVector. With it, only the prefixes declared on the
        // document's root element resolve.
        addTaskParameter(
            beanClass, "xPathNameSpaces", "Namespaces", "Namespace prefix mappings required for specified Xpath expression to work", new KeyValueVector());

        return getBeanProperties();
    }
    
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setValue(
            "description", 
            "XML extract task using XPATH");
        // The help text shows a sample response and the values that expressions would yield. It
        // also states that this task reports no result metrics.
        bd.setValue(
            "classInfo", 
            "Task used to extract from xml using XPATH expressions.\n" +
            "For information regarding XPATH syntax see tutorials on the such as www.zvon.org.\n\n" +
            "A short example, not using namespaces, follows. Suppose the parameter 'Variable Name' has been\n" +
            "specified to 'result' and imagine a previous task getting the following XML string (A soap response).\n\n" + 
            "  <soapenv:Body> \n" + 
            "    <addResponse soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" + 
            "       <addReturn xsi:type=\"xsd:int\">12</addReturn>\n" + 
            "    </addResponse>\n" + 
            "  </soapenv:Body> \n\n  \n\n" +
            "   XPath Expression                              result\n" + 
            "   ----------------                              -------\n" + 
            "   //adReturn                                    12\n" + 
            "   //adReturn/@xsi:type                          xsd:int\n\n" +
            "Result metrics from this task is not reported");

        return bd;
    }
}
