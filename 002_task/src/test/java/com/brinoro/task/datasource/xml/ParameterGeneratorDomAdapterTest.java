/*
 * Round-trips three generators through the XML adapter. getParameterGenerators writes them under a
 * Scenarios root, XMLOutputter serialises the document and SAXBuilder parses it back.
 * getDataSourceModel then rebuilds a model, whose infos must equal the originals and whose
 * generators must produce the expected values.
 */
package com.brinoro.task.datasource.xml;

import static org.junit.Assert.*;

import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.datasource.dsimpl.CounterDataSource;
import com.brinoro.task.datasource.dsimpl.FileDataSource;
import com.brinoro.task.datasource.dsimpl.ListDataSource;
import com.brinoro.task.datasource.impl.DataSourceModelImpl;
import com.brinoro.task.datasource.model.DataSourceInfo;
import com.brinoro.task.datasource.model.ElementDescriptor;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.Test;

public class ParameterGeneratorDomAdapterTest {

    private static Map<String, String> infos(DataSourceModel m) {
        Map<String, String> map = new TreeMap<String, String>();
        // Infos are keyed by name in a sorted map, so the comparison ignores the order of the data
        // sources and compares their debug text.
        for (Object o : m.getDataSourceInfos()) map.put(((DataSourceInfo) o).getName(), ((DataSourceInfo) o).toDebugString());
        return map;
    }

    @Test
    public void generatorsWrittenAndReadBack() throws Exception {
        File csv = File.createTempFile("pgen", ".csv");
        csv.deleteOnExit();
        // Two rows with two fields each; column index 1 of the first row is "b".
        Files.write(csv.toPath(), "a,b\nc,d\n".getBytes());

        DataSourceModel model = new DataSourceModelImpl();
        CounterDataSource counter = new CounterDataSource();
        counter.setName("N");
        counter.setStart(10);
        counter.setStop(20);
        counter.setIncrement(5);
        // The values 10 and 15 stay below 1000, so the grouping pattern adds no separator.
        counter.setFormatStr("#,##0");
        ListDataSource list = new ListDataSource();
        list.setName("L");
        // The escaped comma and the XML special characters in "<&>" must survive writing and
        // parsing unchanged.
        list.setListData("x\\,y,<&>");
        FileDataSource file = new FileDataSource();
        file.setName("F");
        file.setPath(csv.getPath());
        file.setFieldSeparator(",");
        file.addElement(new ElementDescriptor("second", 1));
        model.addDataSource(counter);
        model.addDataSource(list);
        model.addDataSource(file);

        ParameterGeneratorDomAdapter adapter = new ParameterGeneratorDomAdapter();
        // The generators are wrapped in a root element, because the reading side is handed a whole
        // document.
        Element root = new Element("Scenarios").setAttribute("version", "2.0");
        root.addContent(adapter.getParameterGenerators(model));
        String xml = new XMLOutputter().outputString(new Document(root));
        DataSourceModel read = adapter.getDataSourceModel(new SAXBuilder().build(new StringReader(xml)), null);

        assertEquals(infos(model), infos(read));
        // Reading starts at start 10 and moves by increment 5.
        assertEquals("10", read.getParamValue("$N.getNext"));
        assertEquals("15", read.getParamValue("$N.getNext"));
        assertEquals("x,y", read.getParamValue("$L.getNext"));
        assertEquals("<&>", read.getParamValue("$L.getNext"));
        // The file column named "second" reads field 1 of the first row.
        assertEquals("b", read.getParamValue("$F.second.getNext"));
    }
}
