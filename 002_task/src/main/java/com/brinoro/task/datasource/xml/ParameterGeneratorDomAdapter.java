/*
 * Converts data source definitions between a DataSourceModel and the ParameterGenerators block of
 * a JDOM scenario document. Writing takes each DataSourceInfo from the model and emits a
 * DataSource element with Name and Class attributes plus Property and Element children. Reading
 * parses those same elements back into DataSourceInfo objects, asks DataSourceUtil to instantiate
 * each one, and adds the result to a new DataSourceModelImpl. Malformed or failing entries are
 * skipped rather than aborting the whole load.
 */
package com.brinoro.task.datasource.xml;

import com.brinoro.task.datasource.DataSourceException;
import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.datasource.impl.DataSourceModelImpl;
import com.brinoro.task.datasource.impl.DataSourceUtil;
import com.brinoro.task.datasource.model.DataSource;
import com.brinoro.task.datasource.model.DataSourceInfo;
import com.brinoro.task.datasource.model.DataSourceProperty;
import com.brinoro.task.datasource.model.ElementDescriptor;
import com.brinoro.task.model.ScenarioTreeModel;
import com.brinoro.task.xml.AbstractDomAdapter;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

public class ParameterGeneratorDomAdapter extends AbstractDomAdapter {

    public ParameterGeneratorDomAdapter() {
        super("ParameterGenerators");
    }

    public Element getParameterGenerators(DataSourceModel model) {
        return getParameterGenerators(model.getDataSourceInfos());
    }

    private Element getParameterGenerators(Collection dataSources) {
        Element root = new Element(getBlockElementName());
        addElement(root, dataSources.iterator());
        return root;
    }

    /**
     * Create Data Source Model. 
     */
    public DataSourceModel getDataSourceModel(Document doc, ScenarioTreeModel scenarios) {
        // A document reported as version 1.0 is rejected with a RuntimeException. Every other
        // version goes to the private reader below.
        String version = getVersion(doc); 
        if (version.equals("1.0")) {
            throw new RuntimeException("Old scenario file (version 1.0) no longer supported. Convert file to newer version to load it.");
        } 
        
        return getDataSourceModel(doc);
    }
    
    /**
     * Create Data Source Model for versions newer than 1.0.
     */
    private DataSourceModel getDataSourceModel(Document doc) {
        DataSourceModel dsm = new DataSourceModelImpl();

        // Null means the document has no ParameterGenerators block, which yields an empty model
        // rather than an error.
        Vector dsis = getParameterGenerators(doc);
        if(dsis!=null) {
            Iterator i = dsis.iterator();
            while(i.hasNext()) {
                DataSourceInfo dsi = (DataSourceInfo) i.next();
                try {
                    DataSource ds = 
                        DataSourceUtil.createDataSource(dsi);
                    dsm.addDataSource(ds);                    
                } catch (DataSourceException e) {
                    System.out.println("Can't add data source: " + dsi.getName() + "\n" + e.getMessage());
                }
            }
        }

        return dsm;
    }
    
    private Vector getParameterGenerators(Document doc) {
        Element docRoot = doc.getRootElement();
        // Returns null when the root element or the block is absent, and the caller treats that as
        // an empty model.
        if(docRoot!=null) {
            Element pgRoot = docRoot.getChild(getBlockElementName());
            if(pgRoot!=null) {
                Iterator iter = pgRoot.getChildren().iterator();
                return createDataSourceInfos(iter);
            }
        }
        return null;
    }

    private void addElement(Element parent, Iterator it) {
        while (it.hasNext()) {
            DataSourceInfo dsi = (DataSourceInfo) it.next();
            Element element = getElementFor(dsi);
            parent.addContent(element);
        }
    }

    /**
     * The output shape is exactly what createDataSourceInfo reads back. Each property becomes a
     * Property child with a Name attribute and its value as text, and each element descriptor
     * becomes an Element child with a Name attribute and its index as text.
     */
    private Element getElementFor(DataSourceInfo dsi) {
        Element element = new Element("DataSource");
        element.setAttribute("Name", dsi.getName());
        element.setAttribute("Class", dsi.getClassName());

        Vector props = dsi.getProperties();
        if(props!=null) {
            Enumeration ee = props.elements();
            while(ee.hasMoreElements()) {
                DataSourceProperty dsp = (DataSourceProperty)ee.nextElement();
                Element propElement = new Element("Property");
                propElement.setAttribute("Name",dsp.getName());
                propElement.setText(dsp.getValue());
                element.addContent(propElement);
            }
        }

        Vector elems = dsi.getElements();
        if (elems!=null) {
            Enumeration ee = elems.elements();
            while(ee.hasMoreElements()) {
                ElementDescriptor ed = (ElementDescriptor)ee.nextElement();
                Element elemElement = new Element("Element");
                elemElement.setAttribute("Name",ed.getName());
                // The column index is written as plain text and is parsed back with
                // Integer.parseInt when the document is read.
                elemElement.setText("" + ed.getIndex());
                element.addContent(elemElement);
            }
        }
        return element;
    }

    private Vector createDataSourceInfos(Iterator e) {
        Vector infos = new Vector();

        while (e.hasNext()) {
            Element element = (Element) e.next();

            String elementName = element.getName();

            DataSourceInfo dsi = null;

            // Children whose name is not DataSource are ignored. A DataSource that fails
            // validation comes back null and is left out of the result.
            if ("DataSource".equals(elementName)) {
                dsi = createDataSourceInfo(element);
            }
            if (dsi != null) {
                infos.addElement(dsi);
            }
        }
        return infos;
    }

    private DataSourceInfo createDataSourceInfo(Element element) {
        String name = element.getAttributeValue("Name");
        // A missing Name or Class attribute, here or on any Property or Element child, is reported
        // through missingAttributeFor. It drops the whole data source, not just the faulty child.
        if(name == null) {
            missingAttributeFor(element, "Name");
            return null;
        }
        String className = element.getAttributeValue("Class");
        if(className == null) {
            missingAttributeFor(element, "Class");
            return null;
        }
        DataSourceInfo dsi = new DataSourceInfo(name, className);

        Vector props = new Vector();

        Iterator iter = element.getChildren("Property").iterator();
        while (iter.hasNext()) {
            Element propElement = (Element) iter.next();
            String propName = propElement.getAttributeValue("Name");
            if (propName == null) {
                missingAttributeFor(propElement, "Name");
                return null;
            }
            // Property text is kept untrimmed, unlike the element indexes below, which are trimmed
            // before parsing.
            String value = propElement.getText();
            props.addElement(new DataSourceProperty(propName, value));
        }
        dsi.setProperties(props);

        Vector elements = new Vector();

        iter = element.getChildren("Element").iterator();
        while (iter.hasNext()) {
            Element elementElement = (Element) iter.next();
            String elementName = elementElement.getAttributeValue("Name");
            if (elementName == null)
            {
                missingAttributeFor(elementElement, "Name");
                return null;
            }
            // The trimmed text is parsed, so " 3 " gives column 3. Empty or non-numeric text such
            // as "abc" leaves column 0 with no report.
            int col = 0;
            try
            { // Column 0 if no valid column value.
                col = Integer.parseInt(elementElement.getTextTrim());
            }
            catch (NumberFormatException ex) {
            }

            elements.addElement(new ElementDescriptor(elementName, col));
        }
        dsi.setElements(elements);

        return dsi;
    }

}
