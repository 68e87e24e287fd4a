package com.brinoro.task.tasks.newhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.result.HttpCustomData;
import com.brinoro.task.tasks.ScenarioRun;
import com.brinoro.task.tasks.newhttp.ssl.SSLBogusTrustManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every HTTP task against an HTTP(S) server on 127.0.0.1 that echoes the request it gets
 * (request line, peer, headers, body) as the response text.
 */
public class HttpTasksTest {

    /**
     * Package prefix joined with each task's simple class name in the ScenarioRun calls.
     */
    private static final String P = "com.brinoro.task.tasks.newhttp.";
    private static HttpServer server;
    private static String url;
    /**
     * Written by handler threads and read by the test thread after run returns; each test that
     * asserts on one resets it first.
     */
    private static int waits, digestChallenges;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the OS pick a free port; url is built from the actual bound port once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", HttpTasksTest::handle);
        // A cached pool keeps the three-second sleep on /slow from holding up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static void handle(HttpExchange ex) throws IOException {
        // The whole body is read first so it can be appended last, after a blank line; many
        // asserts check the echo's ending.
        byte[] body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        StringBuilder echo = new StringBuilder(ex.getRequestMethod() + " " + ex.getRequestURI() + "\n");
        echo.append("from ").append(ex.getRemoteAddress().getAddress().getHostAddress()).append('\n');
        // Shared by the plain and HTTPS servers; only TLS exchanges get a client line.
        if (ex instanceof HttpsExchange) {
            try {
                // getPeerPrincipal throws when the client sent no certificate, which is echoed as
                // "client none" for the HTTPS test to check.
                echo.append("client ").append(((HttpsExchange) ex).getSSLSession().getPeerPrincipal()).append('\n');
            } catch (Exception e) {
                echo.append("client none\n");
            }
        }
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            // Names are lower-cased so asserts can match one fixed spelling such as "x-test: one";
            // repeated values are joined with commas.
            echo.append(h.getKey().toLowerCase()).append(": ").append(String.join(",", h.getValue())).append('\n');
        }
        // ISO-8859-1 maps each byte to one char, so binary bodies echo byte for byte.
        echo.append('\n').append(new String(body, StandardCharsets.ISO_8859_1));
        int code = 200;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (path.equals("/missing")) {
            code = 404;
        } else if (path.equals("/slow")) {
            sleep(3000);
        } else if (path.equals("/wait")) {
            // The first two requests get a leading "busy" and the third "ready", so a task polling
            // for "ready" makes exactly three requests when waits starts at 0.
            echo.insert(0, ++waits < 3 ? "busy\n" : "ready\n");
        } else if (path.equals("/cookie")) {
            ex.getResponseHeaders().add("Set-Cookie", "srv=42; Path=/");
        } else if (path.equals("/basic") && !("Basic " + b64("user:pw")).equals(auth)) {
            code = 401;
            ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test\"");
        } else if (path.equals("/digest") && !digestOk(ex.getRequestMethod(), auth)) {
            // Each failed digest check counts as one challenge, which the authentication test
            // reads.
            digestChallenges++;
            code = 401;
            ex.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"test\", nonce=\"n0nce\", qop=\"auth\"");
        }
        ex.getResponseHeaders().add("Content-Type", "text/plain; charset=ISO-8859-1");
        ex.getResponseHeaders().add("X-Reply", "yes");
        byte[] out = echo.toString().getBytes(StandardCharsets.ISO_8859_1);
        // The length is the exact byte count of the echo, so the client reads a fixed-length body;
        // close ends the exchange.
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** RFC 2617 check of a digest response for user "user", password "pw", qop auth. */
    private static boolean digestOk(String method, String auth) {
        // A missing header or a non-Digest scheme fails at once, so the first request always draws
        // a challenge.
        if (auth == null || !auth.startsWith("Digest ")) {
            return false;
        }
        Map<String, String> p = new HashMap<String, String>();
        // Matches key=value pairs whose value is quoted (group 2) or bare up to a comma or
        // whitespace (group 3); for example, uri="/digest", nc=00000001 gives uri → /digest and nc
        // → 00000001.
        Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(auth);
        while (m.find()) {
            p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }
        // HA1 uses the realm "test" and HA2 the request URI as the client sent it, matching the
        // challenge issued below.
        String ha1 = md5("user:test:pw");
        String ha2 = md5(method + ":" + p.get("uri"));
        // The expected response is MD5(HA1:nonce:nc:cnonce:auth:HA2), with the same fixed nonce
        // the challenge announced.
        return md5(ha1 + ":n0nce:" + p.get("nc") + ":" + p.get("cnonce") + ":auth:" + ha2).equals(p.get("response"));
    }

    @Test
    public void getHeadersCookiesExtractVerify() throws Exception {
        waits = 0;
        ScenarioRun run = new ScenarioRun()
                .task(P + "HttpInitTask")
                .task(P + "HttpHeaderTask", "Headers", kvv("X-Test", "one"))
                .task(P + "HttpCookieTask", "CookieName", "c1", "CookieValue", "v1", "CookieDomain", "127.0.0.1")
                .task(P + "HttpGetTask", "URL", url + "/cookie", "RequestParameters", kvv("q", "a b"))
                .task(P + "HttpGetTask", "URL", url + "/echo?id=7")
                .task(P + "HttpExtractTask", "VariableName", "id", "PrefixString", "id=")
                .task(P + "HttpVerifyResponseTask", "VerifyString", "GET /echo", "Headers", kvv("X-Reply", "yes"))
                .task(P + "HttpMultiGetTask", "urls", url + "/a\n" + url + "/b")
                .task(P + "HttpGetAndWaitTask", "URL", url + "/wait", "verifyString", "ready", "sleepTime", "10")
                .task(P + "HttpSetLocalAddressTask", "LocalHost", "127.0.0.2")
                .task(P + "HttpGetTask", "URL", url + "/echo")
                .run();
        // Eleven tasks in all; the init, header, cookie and other setup tasks may report no
        // result.
        assertOk(run, 11);
        // Index 3 is the first GET to /cookie; it must carry the header and cookie set by the
        // earlier tasks, with the parameter's space encoded as +.
        String first = text(run, 3);
        assertTrue(first, first.startsWith("GET /cookie?q=a+b") && first.contains("x-test: one")
                && first.contains("cookie: c1=v1"));
        HttpCustomData data = (HttpCustomData) run.result(3).getCustomData();
        assertEquals("GET", data.getRequestMethod());
        assertEquals("q=a+b", data.getRequestQueryString());
        assertEquals("one", data.getRequestHeaders().getHeader("X-Test"));
        assertEquals(200, data.getResponseCode());
        assertEquals("yes", data.getResponseHeaders().getHeader("x-reply"));
        // Bytes read include the response headers, so they exceed the echoed text alone.
        assertTrue(run.result(3).getBytesRead() > first.length() && run.result(3).getBytesWritten() > 50);
        // The second GET sends back srv=42, which the /cookie response set.
        assertTrue(text(run, 4).contains("srv=42"));
        // The echo of the /echo request contains "id=7", so the value after the prefix is 7.
        assertEquals("7", run.variable("id"));
        // Two URLs, one per line, give two transactions.
        assertEquals(2, run.result(7).getTransactions());
        // Three requests to /wait, the third being the first to see "ready".
        assertEquals(3, waits);
        assertTrue(text(run, 10).contains("from 127.0.0.2"));
    }

    @Test
    public void postPutDelete() throws Exception {
        File file = File.createTempFile("put", ".txt");
        Files.write(file.toPath(), "file-body".getBytes());
        ScenarioRun run = new ScenarioRun()
                .task(P + "HttpPostTask", "URL", url + "/form", "RequestParameters", kvv("a", "1"))
                .task(P + "HttpPostContentTask", "URL", url + "/c", "ContentType", "text/plain", "Content", "hello")
                .task(P + "HttpPostBinaryContentTask", "URL", url + "/b", "Content", "\\x01AB\\x02")
                .task(P + "HttpPostFileTask", "URL", url + "/f", "InputName", "up", "InputFileName", "a.bin",
                        "InputContentType", "application/octet-stream", "Content", b64("xyz"))
                .task(P + "HttpPostSOAPTask", "URL", url + "/soap", "SOAPAction", "urn:op", "Content", "<Envelope/>")
                .task(P + "HttpPutTask", "URL", url + "/p", "ContentType", "text/plain", "Content", "put-body")
                .task(P + "HttpPutFileTask", "URL", url + "/pf", "path", file.getPath())
                .task(P + "HttpDeleteTask", "URL", url + "/d")
                // inline content with an empty InputContentType is sent as text/plain, not Base64-decoded
                .task(P + "HttpPostFileTask", "URL", url + "/ft", "InputName", "note", "InputFileName", "note.txt",
                        "InputContentType", "", "Content", "plain note")
                .run();
        // On Linux, /proc/self/fd lists this JVM's open descriptors; none may resolve to the
        // uploaded file, and the check runs before the file is deleted.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals("the file put is left open", file.getCanonicalPath(), fd.getCanonicalPath());
        }
        file.delete();
        assertOk(run, 9);
        assertTrue(text(run, 0).endsWith("\na=1"));
        assertEquals("a=1", new String(((HttpCustomData) run.result(0).getCustomData()).getRequestBody()));
        assertTrue(text(run, 1).endsWith("\nhello"));
        // The expected text shows non-printable bytes as \xNN, including the two newlines before
        // the body, so the sent bytes 01, A, B, 02 end the echo.
        assertTrue(text(run, 2), text(run, 2).endsWith("\\x0A\\x0A\\x01AB\\x02"));
        // The Content is Base64 of "xyz", so the decoded bytes appear in the multipart part named
        // a.bin.
        assertTrue(text(run, 3).contains("filename=\"a.bin\"") && text(run, 3).contains("xyz"));
        assertTrue(text(run, 4).contains("soapaction: urn:op") && text(run, 4).endsWith("<Envelope/>"));
        assertTrue(text(run, 5).startsWith("PUT /p") && text(run, 5).endsWith("\nput-body"));
        assertTrue(text(run, 6).endsWith("\nfile-body"));
        assertTrue(text(run, 7).startsWith("DELETE /d"));
        assertTrue(text(run, 8), text(run, 8).contains("filename=\"note.txt\"")
                && text(run, 8).contains("Content-Type: text/plain") && text(run, 8).contains("\nplain note"));
    }

    @Test
    public void basicAndDigestAuthentication() throws Exception {
        // Reset so the count covers only this run.
        digestChallenges = 0;
        ScenarioRun run = new ScenarioRun()
                .task(P + "HttpInitTask", "AuthUser", "user", "AuthPw", "pw", "kbps", "8000")
                .task(P + "HttpGetTask", "URL", url + "/basic")
                .task(P + "HttpGetTask", "URL", url + "/digest")
                .task(P + "HttpGetTask", "URL", url + "/digest")
                .run();
        assertOk(run, 4);
        // the second digest request is sent pre-emptively; bytes are counted through the limited connection
        assertEquals(1, digestChallenges);
        assertTrue(run.result(3).getBytesRead() > 100);
    }

    @Test
    public void errors() throws Exception {
        // Binding a port and then closing it gives a local port with, most likely, no listener, so
        // the first GET cannot connect.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        closed.close();
        ScenarioRun run = new ScenarioRun()
                .task(P + "HttpGetTask", "URL", "http://127.0.0.1:" + closed.getLocalPort() + "/")
                .task(P + "HttpGetTask", "URL", url + "/missing", "ResponseCode", "404")
                .task(P + "HttpVerifyResponseTask")
                .task(P + "HttpGetTask", "URL", url + "/slow", "Timeout", "300")
                .run();
        assertEquals(3, run.status(0));
        assertEquals(1, run.status(1));
        assertEquals(3, run.status(2));
        assertTrue(run.result(2).getExecutionError().getErrorMessage().contains("404"));
        assertEquals(2, run.status(3));
    }

    @Test
    public void httpsWithClientCertificate() throws Exception {
        File dir = Files.createTempDirectory("httpstest").toFile();
        File serverKeys = keyStore(dir, "server");
        File clientKeys = keyStore(dir, "client");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(serverKeys)) {
            ks.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "secret".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // The server uses SSLBogusTrustManager, so it accepts the client's self-signed
        // certificate.
        ssl.init(kmf.getKeyManagers(), new TrustManager[] {new SSLBogusTrustManager()}, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            public void configure(HttpsParameters params) {
                // Want rather than need, so the first request without a certificate still succeeds
                // and echoes "client none".
                params.setWantClientAuth(true);
            }
        });
        https.createContext("/", HttpTasksTest::handle);
        https.start();
        try {
            String target = "https://127.0.0.1:" + https.getAddress().getPort() + "/secure";
            ScenarioRun run = new ScenarioRun()
                    .task(P + "HttpGetTask", "URL", target)
                    .task(P + "HttpSSLClientCertificateTask", "KeyStorePath", clientKeys.getPath(),
                            "KeyStorePassword", "secret")
                    .task(P + "HttpGetTask", "URL", target)
                    .run();
            assertOk(run, 3);
            assertTrue(text(run, 0), text(run, 0).contains("client none"));
            // After the client certificate task, the same URL must present the key store's
            // certificate, whose subject is CN=client.
            assertTrue(text(run, 2), text(run, 2).contains("client CN=client"));
            // Other TLS connections in the JVM still check the server certificate.
            try (SSLSocket s = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket("127.0.0.1", https.getAddress().getPort())) {
                assertThrows(SSLHandshakeException.class, s::startHandshake);
            }
        } finally {
            https.stop(0);
            // Removes both key stores and the directory even when an assert fails.
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
        }
    }

    /** A PKCS12 key store with a self-signed key, made by the JDK's keytool. */
    private static File keyStore(File dir, String name) throws Exception {
        File file = new File(dir, name + ".p12");
        // Uses the keytool of the running JDK and the same store password that the test loads
        // with.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + name, "-validity", "2",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", "secret")
                .redirectErrorStream(true).start();
        // Stderr is merged and drained so keytool cannot block on a full pipe before waitFor.
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        return file;
    }

    /** Tasks 0 to n - 1 ran well (1, or 6 for tasks that report no result). */
    private static void assertOk(ScenarioRun run, int n) {
        for (int i = 0; i < n; i++) {
            // On failure, ScenarioRun.log() is shown as the assert message.
            assertTrue(ScenarioRun.log(), run.status(i) == 1 || run.status(i) == 6);
        }
    }

    private static String text(ScenarioRun run, int i) {
        return run.result(i).getStringData().toString();
    }

    private static KeyValueVector kvv(String key, String value) {
        KeyValueVector v = new KeyValueVector();
        v.addKeyValue(key, value);
        return v;
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes());
    }

    private static String md5(String s) {
        try {
            // BigInteger drops leading zero bytes, so %032x pads the hex back to 32 digits, as
            // digest values need.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes())));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }
}
