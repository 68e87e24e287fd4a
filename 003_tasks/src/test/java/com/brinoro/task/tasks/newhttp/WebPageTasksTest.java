/*
 * Starts one JDK HttpServer on a free loopback port for the whole class. It serves fixed text from
 * FILES, or the generated MANY page, and counts every request path in hits. The tests fetch pages
 * either with one HttpGetPageTask or with HttpGetTask followed by GetHTMLPageTask. They then check
 * transaction counts, that each resource was requested once, the resource tree as the GUI adapter
 * renders it, extracted variables, and the messages of failing tasks. hits is static and shared,
 * so any test that reads it clears it first.
 */
package com.brinoro.task.tasks.newhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinoro.task.result.gui.WebTreeTableAdapter;
import com.brinoro.task.tasks.ScenarioRun;
import com.ideit.web.WebTree;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Web page tasks and HTML extracts against an HTTP server on 127.0.0.1 serving a page with images,
 * a style sheet, a script, a frame (with an image of its own) and one missing image.
 */
public class WebPageTasksTest {

    private static final String P = "com.brinoro.task.tasks.newhttp.";
    private static final String E = "com.brinoro.task.tasks.extract.html.";
    /**
     * a.png appears twice so that a duplicate can be shown to be fetched once. The img inside
     * link4 lacks its closing '>', yet the link finder still finds goto4.gif in it.
     */
    private static final String PAGE = "<html><head><link rel='stylesheet' href='style.css'><script src='app.js'></script>"
            + "</head><body><h1>Welcome</h1><img src='a.png'><img src='/b.png'><img src='a.png'><img src='missing.png'>"
            + "<a href='/link1'>Text1</a><a href='/link3'>Message1</a><a href='/link4'><img src='goto4.gif'</a>"
            + "<iframe src='frame.html#top'></iframe></body></html>";
    /**
     * These lengths are the sizes in the expected tree rows: "body{}", "var x;" and "GIF89a" are 6
     * bytes each, a.png is 10, b.png 20, f.png 5, and frame.html is two 17-character img tags, 34.
     * /garbage is broken HTML used only by errors().
     */
    private static final Map<String, String> FILES = Map.of("/page.html", PAGE, "/style.css", "body{}",
            "/app.js", "var x;", "/a.png", "0123456789", "/b.png", "01234567890123456789", "/goto4.gif", "GIF89a",
            "/frame.html", "<img src='a.png'><img src='f.png'>", "/f.png", "01234", "/garbage", "<<a href=x>>< / <p");
    /** A page of 80 distinct images (a.png with a query) for several threads to fetch at once. */
    private static final String MANY = IntStream.range(0, 80).mapToObj(i -> "<img src='a.png?" + i + "'>")
            .collect(Collectors.joining());
    /**
     * The server answers on a thread pool, so counts are kept in a concurrent map and merge adds
     * each hit atomically.
     */
    private static final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();
    private static HttpServer server;
    private static String url;

    @BeforeClass
    public static void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", WebPageTasksTest::handle);
        // A cached pool lets the tasks' parallel fetches (3 and 8 threads) be answered at the same
        // time.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // The URL is built from the port actually bound, since port 0 lets the system choose.
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static void handle(HttpExchange ex) throws IOException {
        // getPath drops the query, so the eighty "a.png?i" requests are all served from /a.png and
        // counted under that key.
        String path = ex.getRequestURI().getPath();
        hits.merge(path, 1, Integer::sum);
        String file = path.equals("/many.html") ? MANY : FILES.get(path);
        // Text starting with "<" is sent as HTML; anything else, including a 404, is sent as a
        // binary octet stream.
        ex.getResponseHeaders().add("Content-Type", file != null && file.startsWith("<")
                ? "text/html; charset=UTF-8" : "application/octet-stream");
        byte[] out = (file == null ? "not found" : file).getBytes(StandardCharsets.UTF_8);
        // The length is the UTF-8 byte count, which equals the character count here because all
        // served text is ASCII. Unknown paths get 404 with a "not found" body.
        ex.sendResponseHeaders(file == null ? 404 : 200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    @Test
    public void pageWithResources() throws Exception {
        hits.clear();
        ScenarioRun run = new ScenarioRun().task(P + "HttpGetPageTask", "URL", url + "/page.html", "numThreads", "3").run();
        assertEquals(ScenarioRun.log(), 1, run.status(0));
        assertFetchedOnce();
        assertEquals(8, run.result(0).getTransactions());
        WebTreeTableAdapter table = new WebTreeTableAdapter(null);
        WebTree tree = (WebTree) run.result(0).getCustomData();
        table.setTree(tree);
        // In the expected rows the repeated a.png appears once and missing.png shows a null size
        // with failed [404]. The frame's own a.png is left out as already fetched, while f.png
        // sits under frame.html at depth two.
        assertEquals("/page.html " + PAGE.length() + " ok [200]\n  /style.css 6 ok [200]\n  /app.js 6 ok [200]\n"
                + "  /a.png 10 ok [200]\n  /b.png 20 ok [200]\n  /missing.png null failed [404]\n"
                + "  /goto4.gif 6 ok [200]\n  /frame.html 34 ok [200]\n    /f.png 5 ok [200]\n",
                rows(table, tree, tree.getRoot(), ""));

        hits.clear();
        // Here HttpGetTask at index 0 fetches the page and GetHTMLPageTask fetches its resources,
        // so the second task's status and result are the ones checked.
        run = new ScenarioRun().task(P + "HttpGetTask", "URL", url + "/page.html").task(P + "GetHTMLPageTask").run();
        assertEquals(ScenarioRun.log(), 1, run.status(1));
        assertFetchedOnce();
        // This is one fewer than the eight of the single-task run, the page itself having been
        // fetched by the task before.
        assertEquals(7, run.result(1).getTransactions());
    }

    @Test(timeout = 60000)
    public void manyResourcesWithSeveralThreads() throws Exception {
        // without a lock on its counters the task hung in about one run in five
        for (int i = 0; i < 20; i++) {
            // Twenty rounds make an intermittent hang likely to appear, and the method timeout
            // ends the test if one does.
            ScenarioRun run = new ScenarioRun().task(P + "HttpGetTask", "URL", url + "/many.html")
                    .task(P + "GetHTMLPageTask", "numThreads", "8").run();
            assertEquals(ScenarioRun.log(), 1, run.status(1));
            // The eighty URLs differ only by query, so each one counts as its own transaction.
            assertEquals(80, run.result(1).getTransactions());
        }
    }

    @Test
    public void extractLinksAndXPath() throws Exception {
        ScenarioRun run = new ScenarioRun()
                .task(P + "HttpGetTask", "URL", url + "/page.html")
                .task(E + "HtmlExtractLinkTask", "VariableName", "text", "linkName", "Mess")
                .task(E + "HtmlExtractLinkTask", "VariableName", "image", "linkName", "goto", "SearchImage", "true")
                .task(E + "HtmlXPathExtractTask", "VariableName", "h1", "xpathExpression", "//h1")
                .task(E + "HtmlXPathExtractTask", "VariableName", "img", "xpathExpression", "//img/@src", "nodeList", "true")
                .run();
        // "Mess" matches the anchor text Message1 but not Text1, giving its href /link3.
        assertEquals(ScenarioRun.log(), "/link3", run.variable("text"));
        assertEquals("/link4", run.variable("image"));
        assertEquals("Welcome", run.variable("h1"));
        // With nodeList each match is stored under the name plus a zero-based index. The src
        // values are a.png, /b.png, a.png, missing.png and goto4.gif, so img1 is /b.png and img4
        // is goto4.gif.
        assertEquals("/b.png", run.variable("img1"));
        assertEquals("goto4.gif", run.variable("img4"));
    }

    @Test
    public void errors() throws Exception {
        // Indices: 0 fails on missing.png, 2 fails the same way after the page fetch at 1, 3 finds
        // no "Nowhere" link, 4 has an invalid XPath, and 6 reads the broken page fetched at 5.
        ScenarioRun run = new ScenarioRun()
                .task(P + "HttpGetPageTask", "URL", url + "/page.html", "failOnParts", "true")
                .task(P + "HttpGetTask", "URL", url + "/page.html")
                .task(P + "GetHTMLPageTask", "failOnParts", "true")
                .task(E + "HtmlExtractLinkTask", "VariableName", "none", "linkName", "Nowhere")
                .task(E + "HtmlXPathExtractTask", "VariableName", "bad", "xpathExpression", "//[")
                .task(P + "HttpGetTask", "URL", url + "/garbage")
                .task(E + "HtmlXPathExtractTask", "VariableName", "href", "xpathExpression", "//a/@href")
                .run();
        assertEquals(3, run.status(0));
        assertTrue(error(run, 0), error(run, 0).contains("failing part: " + url + "/missing.png: Not Found [404]"));
        assertEquals(3, run.status(2));
        assertTrue(error(run, 2), error(run, 2).contains("missing.png: unexpected response code: 404"));
        assertEquals(3, run.status(3));
        assertTrue(error(run, 4), error(run, 4).startsWith("Error evaluating XPath expression"));
        // the lenient parser reads the broken HTML
        assertEquals(1, run.status(6));
        // The broken text yields one anchor whose href is x.
        assertEquals("x", run.variable("href"));
    }

    private static void assertFetchedOnce() {
        for (String path : FILES.keySet()) {
            // Every FILES path except /garbage must have exactly one hit; /garbage is never
            // requested in these runs, so it has no entry. /missing.png is not in FILES, so it is
            // checked on its own.
            assertEquals(path, path.equals("/garbage") ? null : Integer.valueOf(1), hits.get(path));
        }
        assertEquals(Integer.valueOf(1), hits.get("/missing.png"));
    }

    /** The tree's rows as the web tree panel shows them: path, size and status, indented by depth. */
    private static String rows(WebTreeTableAdapter table, WebTree tree, Object node, String indent) {
        // Rows are built depth-first, each child two spaces deeper than its parent, with columns 2
        // and 3 giving size and status.
        StringBuilder sb = new StringBuilder(indent + tree.getResource(node).getUrl().getPath() + " "
                + table.getValueAt(node, 2) + " " + table.getValueAt(node, 3) + "\n");
        for (int i = 0; i < table.getChildCount(node); i++) {
            sb.append(rows(table, tree, table.getChild(node, i), indent + "  "));
        }
        return sb.toString();
    }

    private static String error(ScenarioRun run, int i) {
        // Called only for tasks asserted to have failed, whose result carries an execution error.
        return run.result(i).getExecutionError().getErrorMessage();
    }
}
