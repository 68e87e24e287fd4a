/*
 * Runs extract tasks over text placed in the result data and checks the variables and statuses
 * they leave. In each scenario a basic ScriptTask first sets the result handler's string data, and
 * the extract tasks that follow read that text. In the tests here, the status index counts tasks
 * from zero in the order they were added. A value of 3 marks each step expected to fail.
 */
package com.brinoro.task.tasks.extract;

import static org.junit.Assert.assertEquals;

import com.brinoro.task.tasks.ScenarioRun;

import org.junit.Test;

/** Regex, prefix/suffix, item, properties, XML XPath and JSON extracts into variables. */
public class ExtractTasksTest {

    /**
     * Package prefix for the task class names; replacing "extract" with "basic" gives the package
     * of ScriptTask.
     */
    private static final String P = "com.brinoro.task.tasks.extract.";

    /**
     * The text goes inside a double-quoted literal without escaping, so it must not contain a
     * double quote, and the XML below uses single quotes for that reason. A "\\n" in the Java
     * source reaches the script as the escape \n and becomes a line break there.
     */
    private static String data(String text) {
        return "resultHandler.setStringData(new StringBuffer(\"" + text + "\"));";
    }

    @Test
    public void extractTasks() throws Exception {
        // The data has the three lines "user=ada", "id=<b>7</b> <b>8</b>" and "empty=". The regex
        // fills user=ada and id=7, the prefix/suffix extract finds 8 between "</b> <b>" and "<",
        // and the last <b>…</b> item is also 8. The sixth and seventh tasks (indexes 5 and 6) are
        // a regex with no match and an absent property.
        ScenarioRun run = new ScenarioRun()
                .task(P.replace("extract", "basic") + "ScriptTask", "execScript",
                        data("user=ada\\nid=<b>7</b> <b>8</b>\\nempty="))
                .task(P + "RegexTask", "Pattern", "user=(\\w+)\\nid=<b>(\\d)", "Variables", "user, id")
                .task(P + "ExtractTask", "VariableName", "second", "PrefixString", "</b> <b>", "SuffixString", "<")
                .task(P + "ExtractItemTask", "VariableName", "last", "Prefix", "<b>", "Suffix", "</b>", "SelectItem", "last")
                .task(P + "props.PropertyExtractTask", "VariableName", "user2", "PropertyName", "user")
                .task(P + "RegexTask", "Pattern", "nomatch(\\d)", "Variables", "x")
                .task(P + "props.PropertyExtractTask", "VariableName", "x", "PropertyName", "nosuch")
                .task(P.replace("extract", "basic") + "ScriptTask", "execScript",
                        data("<r xmlns:p='urn:p'><p:v>1</p:v><p:v>2</p:v></r>"))
                .task(P + "xml.XmlXPathExtractTask", "VariableName", "xml", "XpathExpression", "//p:v")
                .task(P + "json.JsonExtractTask", "VariableName", "json", "jsonPath", "a.b[1]",
                        "data", "{\"a\": {\"b\": [\"x\", \"${user}\"]}}")
                .run();
        // Passing the run log as the message shows it when the assertion fails.
        assertEquals(ScenarioRun.log(), "ada", run.variable("user"));
        assertEquals("7", run.variable("id"));
        assertEquals("8", run.variable("second"));
        assertEquals("8", run.variable("last"));
        assertEquals("ada", run.variable("user2"));
        assertEquals(3, run.status(5));
        assertEquals(3, run.status(6));
        // Both nodes matched by the prefixed XPath are joined with a comma.
        assertEquals("1,2", run.variable("xml"));
        // ${user} in the JSON data is replaced by the earlier variable, so a.b[1] yields "ada".
        assertEquals("ada", run.variable("json"));
    }

    /**
     * The test fails if it runs longer than ten seconds.
     */
    @Test(timeout = 10000)
    public void extractItemWithoutPrefix() throws Exception {
        // With no prefix or suffix each line is an item, and SelectItem "1" picks "green", so
        // items count from zero. In "a;b;c;\n" the ";" suffix makes "c" the last item.
        ScenarioRun run = new ScenarioRun()
                .task(P.replace("extract", "basic") + "ScriptTask", "execScript", data("red\\ngreen\\nblue"))
                .task(P + "ExtractItemTask", "VariableName", "green", "SelectItem", "1")
                .task(P + "ExtractItemTask", "VariableName", "blue", "SelectItem", "last")
                .task(P.replace("extract", "basic") + "ScriptTask", "execScript", data("a;b;c;\\n"))
                .task(P + "ExtractItemTask", "VariableName", "c", "Suffix", ";", "SelectItem", "last")
                .task(P + "ExtractItemTask", "VariableName", "line", "SelectItem", "last")
                .run();
        assertEquals(ScenarioRun.log(), "green", run.variable("green"));
        assertEquals("blue", run.variable("blue"));
        assertEquals("c", run.variable("c"));
        // a line end at the end of the data starts no further (empty) item
        assertEquals("a;b;c;", run.variable("line"));
    }

    @Test
    public void extractItemSameQuoteAsPrefixAndSuffix() throws Exception {
        // SelectItem "1" is the second quoted value, "b".
        ScenarioRun run = new ScenarioRun()
                .task(P.replace("extract", "basic") + "ScriptTask", "execScript", data("x='a' y='b'"))
                .task(P + "ExtractItemTask", "VariableName", "second", "Prefix", "'", "Suffix", "'", "SelectItem", "1")
                .run();
        // the closing quote of 'a' does not open the next item
        assertEquals(ScenarioRun.log(), "b", run.variable("second"));
    }
}
