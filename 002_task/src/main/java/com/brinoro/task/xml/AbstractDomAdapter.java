/*
 * Base for adapters that each map one named block element, a direct child of the document root,
 * between JDOM and the task model. A subclass passes the block name to the constructor, and
 * XmlManager reads it back through getBlockElementName to test whether that block exists and has
 * content. The report methods print to standard output when an element is skipped, and output
 * writes an element as a whole document.
 */
package com.brinoro.task.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/** BrinoRo XML/DOM Adapter 
 *
 *
 */
public abstract class AbstractDomAdapter {
    /**
     * Name of the direct child of the document root that this adapter handles; it is set only by
     * the constructor.
     */
    private String blockElementName;

    public AbstractDomAdapter(String blockElementName) {
        this.blockElementName = blockElementName;
    }

    public String getBlockElementName() {
        return blockElementName;
    }

    /** returns the document version (taken from XmlManager) */
    public String getVersion(Document document) {
        return XmlManager.getVersion(document);
    }

    /**
     * True only when the document root has a direct child with this name; the block's content is
     * not examined, so an empty block still counts.
     */
    public boolean hasRootElement(Document doc, String elementName) {
        Element documentRootElement = doc.getRootElement();
        if (documentRootElement != null) {
            Element taskSequencesElement = documentRootElement.getChild(elementName);
            if (taskSequencesElement != null)
                return true;
        }
        return false;
    }

    /**
     * Stricter than hasRootElement: the block must also hold at least one child element, so an
     * empty tag such as an element with no children gives false.
     */
    public boolean hasRootElementChilds(Document doc, String elementName) {
        Element documentRootElement = doc.getRootElement();
        if (documentRootElement != null) {
            Element taskSequencesElement = documentRootElement.getChild(elementName);
            if (taskSequencesElement != null) {
                List children = taskSequencesElement.getChildren();
                if (children.size() > 0)
                    return true;
            }
        }
        return false;
    }

    protected void missingAttributeFor(Element element, Exception e) {
        System.out.println("Missing attribute for element '"+element.getName()+"' (Element ignored!):");
        System.out.println(e.getMessage());
    }

    protected void missingAttributeFor(Element element, String name) {
        System.out.println("Missing attribute '"+name+"'"
                            +"for element '"+element.getName()+"' (Element ignored!):");
    }

    protected void missingElementFor(Element element, String missingElement, Exception e) {
        System.out.println("Missing "+missingElement+" child element for "
                            +"element '"+element.getName()+"' "
                            +"(Element ignored!):");
        System.out.println(e.getMessage());
    }

    protected void conversionErrorFor(Element element, Exception e) {
        System.out.println("Data Conversion error for element '"+element.getName()+"' "
                +"(Element ignored!):");
        System.out.println(e.getMessage());
    }

    /**
     * Wraps the element in a new Document and writes it with the default outputter, unlike
     * XmlManager.output, which pretty-prints.
     */
    public void output(Element root, OutputStream out) throws IOException {
        Document doc = new Document(root);
        XMLOutputter outputter = new XMLOutputter();
        outputter.output(doc, out);
    }
}
