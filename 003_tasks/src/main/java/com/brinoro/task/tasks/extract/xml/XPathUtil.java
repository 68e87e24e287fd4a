package com.brinoro.task.tasks.extract.xml;

import com.brinoro.task.api.KeyValueVector;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.io.SAXReader;
import org.dom4j.xpath.DefaultXPath;
import org.jaxen.SimpleNamespaceContext;
import org.xml.sax.SAXException;

/** 
 * Convenience functions for Xpath related operations
 * <br>
 *
 */
public class XPathUtil
{
    /**
     * Executes the xpath statement 'xPathStmt' on the xml specified in 'xml'. Namespaces must be provided 
     * if required.
     *
     * @param xml xml to execute expression on in string format
     * @param xPathStmt xpath statement to execute
     * @param nsVector namespaces to use for statement, or null if not required
     *
     * @return either a Element, List or other atomic type if the expression selects several or a single node.
     */
    public static Object selectObject(String xml, String xPathStmt, KeyValueVector nsVector)
        throws DocumentException
    {
        Element rootElement = parseXml(xml);

        DefaultXPath dxp = new DefaultXPath(xPathStmt);

        SimpleNamespaceContext namespaceContext = new SimpleNamespaceContext();
        // Prefixes declared on the root element are registered first. An entry in nsVector with
        // the same prefix is added afterwards and so takes its place.
        addNamespaces(namespaceContext, rootElement);
        addNamespaces(namespaceContext, nsVector);

        dxp.setNamespaceContext(namespaceContext);

        // The result depends on the expression. Node sets come back as a List, a single node as a
        // Node, and functions as String, Number or Boolean.
        return dxp.selectObject(rootElement);
    }

    /**
     * Setup the Xml data to run the xpath on
     */
    private static Element parseXml(String xml)
        throws DocumentException
    {
        // A new reader is created on every call, so no parser state is shared between calls.
        SAXReader reader = new SAXReader();
        try
        {
            // Do not resolve external entities or DTDs
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
        catch (SAXException e)
        {
            // Parser does not support these features; keep its defaults
        }
        // Malformed XML throws DocumentException to the caller. Nothing is caught here.
        Document document = reader.read(new StringReader(xml));
        return document.getDocument().getRootElement();
    }

    private static void addNamespaces(SimpleNamespaceContext namespaceContext, Element elem)
    {
        // Only namespaces declared on the root itself are collected. Declarations on descendant
        // elements are not visible to the expression.
        List list = elem.declaredNamespaces();
        for (Object ns : list)
        {
            Namespace namespace = (Namespace)ns;
            namespaceContext.addNamespace(
                namespace.getPrefix(),
                namespace.getURI());
        }
    }

    private static void addNamespaces(SimpleNamespaceContext namespaceContext, KeyValueVector nsVector)
    {
        if (nsVector != null)
        {
            // Keys are used as prefixes and values as URIs. Both go through toString(), so a null
            // key or value throws NullPointerException.
            for (int i=0; i<nsVector.size(); i++)
            {
                namespaceContext.addNamespace(
                    nsVector.keyAt(i).toString(),
                    nsVector.valueAt(i).toString());
            }
        }
    }
}
