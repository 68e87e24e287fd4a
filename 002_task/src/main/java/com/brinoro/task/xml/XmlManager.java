/*
 * Reads a BrinoRo XML document into a held JDOM Document and turns it into a ScenarioModel, and
 * writes such a model back out. Reading needs load or setDocument first, because getScenarioModel
 * and the is...InDocument checks all work on the stored document. getScenarioModel builds the
 * parts in a fixed order: custom task types, then the scenario tree, which may refer to every task
 * type, then the data source model, which is bound to that tree. Saving goes the other way:
 * createRootElement, then addScenarioModel appends the blocks chosen by flags, then output
 * pretty-prints the result. One parameter generator adapter is created lazily and shared by
 * reading, writing and the checks.
 */
package com.brinoro.task.xml;

import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.datasource.xml.ParameterGeneratorDomAdapter;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.ScenarioTreeModel;
import com.brinoro.task.model.TaskSequenceRootNode;
import com.brinoro.task.model.inspect.bean.TaskBeanInfoUtil;
import com.brinoro.task.model.xml.ScenarioModelDomAdapter;
import com.brinoro.task.model.xml.TaskTypesDomAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Properties;
import java.util.Vector;

import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * XmlManager reads and saves the BrinoRo XML file.
 * This class only handles the document root element;
 * the document data is read and written by the DOM adapters.
 *
*/
public class XmlManager  {

    /**
     * Created on the first load and reused for every later load.
     */
    private SAXBuilder saxBuilder;
    /**
     * Last loaded or set document. It is null until load or setDocument runs, and all reading and
     * checking methods use it.
     */
    private Document document;

    /**
     * Written as the root version attribute on save, so a saved file reads back through getVersion
     * as "1.1".
     */
    private static final String XML_VERSION= "1.1";
    /**
     * Created lazily in three places and then kept for the life of this manager.
     */
    private ParameterGeneratorDomAdapter pgAdapter;
    
    /**
     * The system property brinoro.xml.saxparser names a SAX parser class to use instead of the
     * default parser.
     */
    private SAXBuilder createSAXBuilder() {
        String parserClassName = System.getProperty("brinoro.xml.saxparser");
        if (parserClassName != null)
            return new SAXBuilder(parserClassName);
        return new SAXBuilder();
    }

    public void setDocument(Document document) {
        this.document = document;
    }
    
    /**
     * Static so adapters can reach it through AbstractDomAdapter.getVersion. A root without a
     * version attribute reads as "1.0".
     */
    public static String getVersion(Document document) {
        // get version depending elements
        Element root = document.getRootElement();
        String version = root.getAttributeValue("version");
        if (version == null) 
            version = "1.0"; // documents without a version attribute
        return version;
    }

    public ScenarioModel getScenarioModel() throws IOException {
        ScenarioModel scenarioModel= null;            
        try {
            
            scenarioModel = new ScenarioModel();
            
            // Custom task types from the document
            Vector taskTypes = getTaskTypes(ScenarioModel.getSystemTaskTypes());        
            
            // Introspection runs before the types are stored, so setCustomTaskTypes and the check
            // below see the types after introspection.
            TaskBeanInfoUtil.introspectTasks(taskTypes, ScenarioModel.getTaskClassLoader());
            
            scenarioModel.setCustomTaskTypes(taskTypes);       
            // A failed check is only reported; loading still goes on with the scenarios and data
            // sources.
            if (!scenarioModel.isCustomTaskTypesVerified()) {
                System.out.println("Error loading custom tasks! "
                                  +"(Check Task Types for more information).");
            }

            // The scenario tree is read against every known task type, not just the custom ones.
            Vector allTaskTypes = scenarioModel.getAllTaskTypes();
            TaskSequenceRootNode scenarioRoot = 
                getScenariosRootNode(allTaskTypes, ScenarioModel.getGenericTasksMapping());
            // When no scenario root is returned, the model keeps whatever tree it already had, and
            // that tree is what the data source step below receives.
            if (scenarioRoot != null) {
                ScenarioTreeModel scenarios = new ScenarioTreeModel(scenarioRoot);
                scenarioModel.setScenarioTreeModel(scenarios);
            }

            // Comes last because the data source model is built against the scenario tree set just
            // above.
            DataSourceModel dsm = getDataSourceModel(scenarioModel.getScenarioTreeModel());
            scenarioModel.setDataSourceModel(dsm);

            return scenarioModel;

        }
        catch (Exception ex) { 
            // Any failure is printed and rethrown as an IOException whose message holds the
            // original exception's text; the exception is not attached as the cause.
            ex.printStackTrace();
            throw new IOException("getScenarioModel failed: "+ex);
        }
    }

    // ----------------------------------------------------------------
    // - Document IO 
    // ----------------------------------------------------------------

    public void load(InputStream in) throws IOException {
        // The builder and its resolver are made once and shared by later loads.
        if (saxBuilder == null)
            {
                saxBuilder = createSAXBuilder();
                // do not resolve external entities or DTDs
                saxBuilder.setEntityResolver(new EntityResolver() {
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });
            }

        try {
            // The field is only assigned after a successful build; if parsing fails, the previous
            // document is kept.
            document = saxBuilder.build(in);
        }
        catch (JDOMException ex) {
            // Only the parser's message is carried into the IOException.
            throw new IOException(ex.getMessage());
        }
    }

   
    /** default save for BrinoRo 1.1
     */
    public void save(OutputStream out, ScenarioModel scenarioModel, 
                     boolean taskTypes, boolean scenarios, 
                     boolean generators
                     ) throws IOException {
        // Each save starts from a fresh root, so nothing is carried over from a loaded document.
        Element root = createRootElement();
        addScenarioModel(root, scenarioModel,
                         taskTypes, scenarios, generators);

        Document doc = new Document(root);
        output(doc, out);
    }

    /**
     * Static so callers can build a root and fill it through addScenarioModel. The warning comment
     * comes before any block content.
     */
    public static Element createRootElement() {
        Element root= new Element("BrinoRo");
        root.setAttribute("version", XML_VERSION);
        root.addContent(new Comment("This document is automatically generated. Be careful when editing!"));
        return root;
    }

    /** adds to the EXISTING root element's childs */
    public void addScenarioModel(Element root, ScenarioModel scenarioModel, 
                                 boolean taskTypes, boolean scenarios, 
                                 boolean generators
                                 ) throws IOException {
        // Each flag adds its block on its own, and blocks always appear in this order: task types,
        // scenarios, generators.
        if (taskTypes) {
           Vector tasks = scenarioModel.getCustomTaskTypes();
           // No custom task types means no task type block, even when the flag is set.
           if (tasks!=null) {
           root.addContent(getTaskTypesElement(tasks));
           }
        }           
        if (scenarios) {
            // Expects the model to hold a scenario tree whose root is a TaskSequenceRootNode.
            TaskSequenceRootNode node = (TaskSequenceRootNode)scenarioModel.getScenarioTreeModel().getRoot();
            root.addContent(getScenariosElement(node));
        }           
        if (generators) {
            DataSourceModel model = scenarioModel.getDataSourceModel();
            root.addContent(getParameterGeneratorsElement(model));
        }           
    }

    public static void output(Document doc, OutputStream out) throws IOException {
 
        Format format = Format.getPrettyFormat();

        // Pretty format indents the elements, but PRESERVE keeps the text content exactly as it is
        // instead of trimming it.
        format.setTextMode(Format.TextMode.PRESERVE);

        XMLOutputter outputter = new XMLOutputter(format);
        outputter.output(doc, out);
    }


    // ----------------------------------------------------------------
    // - Element -> TaskBean convertion
    // ----------------------------------------------------------------


    /** get system/custom tasks scenario tree */
    private TaskSequenceRootNode getScenariosRootNode(Vector systemTasks, Properties genericTasksMapping) {
        // A new adapter is made for each call, unlike the shared parameter generator adapter.
        ScenarioModelDomAdapter tsm = new ScenarioModelDomAdapter();
        return tsm.getRoot(document, systemTasks, genericTasksMapping);
    }

    private Vector getTaskTypes(Vector systemTasks) {
        TaskTypesDomAdapter tsm = new TaskTypesDomAdapter();
        return tsm.getTasks(document, systemTasks);
    }

    private  DataSourceModel getDataSourceModel(ScenarioTreeModel scenarios) {
        if (pgAdapter == null)
            pgAdapter = new ParameterGeneratorDomAdapter();
        return pgAdapter.getDataSourceModel(document, scenarios);
    }

    // ----------------------------------------------------------------
    // - DOM conditions
    // ----------------------------------------------------------------

    /** return true if scenarios are found in the document  */
    public boolean isScenariosInDocument(){
        ScenarioModelDomAdapter tsm = new ScenarioModelDomAdapter();
        boolean ok=false;
        ok=tsm.hasRootElementChilds(document, tsm.getBlockElementName());
        return ok;        
    }

    /** return true if custom Task Types found in the document  */
    public boolean isTaskTypesInDocument(){
        TaskTypesDomAdapter tt = new TaskTypesDomAdapter();
        boolean ok=false;
        ok=tt.hasRootElementChilds(document, tt.getBlockElementName());
        return ok;        
    }

    /** return true if data source found in the document  */
    public boolean isParameterGeneratorsInDocument(){
        // Uses the same shared adapter that reading and writing use.
        if (pgAdapter == null)
            pgAdapter = new ParameterGeneratorDomAdapter();
        return pgAdapter.hasRootElementChilds(document, pgAdapter.getBlockElementName());
    }

    // ----------------------------------------------------------------
    // - TaskBean -> Element convertion
    // ----------------------------------------------------------------

    private Element getTaskTypesElement(Vector tasks) {
        // The same adapter class converts in both directions; this overload goes from task types
        // to an element.
        return new TaskTypesDomAdapter().getTasks(tasks);
    }

    private Element getScenariosElement(TaskSequenceRootNode scenarios) {
        return new ScenarioModelDomAdapter().getRoot(scenarios);
    }

    private Element getParameterGeneratorsElement(DataSourceModel model) {
        if (pgAdapter == null)
            pgAdapter = new ParameterGeneratorDomAdapter();
        return pgAdapter.getParameterGenerators(model);
    }
}
