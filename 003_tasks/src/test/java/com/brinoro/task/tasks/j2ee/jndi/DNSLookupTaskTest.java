package com.brinoro.task.tasks.j2ee.jndi;

import static org.junit.Assert.assertEquals;

import com.brinoro.task.tasks.ScenarioRun;

import java.io.File;
import java.net.DatagramSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

/** Looks names up through dnsmasq, started on 127.0.0.1 with a hosts file written here. */
public class DNSLookupTaskTest {

    @Test
    public void lookupKnownAndUnknownName() throws Exception {
        File dir = Files.createTempDirectory("dns").toFile();
        // dnsmasq started as root reads the hosts file as user nobody
        dir.setExecutable(true, false);
        File hosts = new File(dir, "hosts");
        Files.write(hosts.toPath(), "10.1.2.3 www.example.test\n".getBytes("US-ASCII"));
        int port;
        // A UDP socket is opened on port 0 only to learn a free port, and is closed before dnsmasq
        // binds that port.
        try (DatagramSocket s = new DatagramSocket(0)) {
            port = s.getLocalPort();
        }
        // -k keeps dnsmasq in the foreground so destroy stops it. The empty config, --no-resolv
        // and --no-hosts leave the written file as its only data. --local=/example.test/ makes
        // unknown names in that domain fail locally instead of being forwarded.
        Process dnsmasq = new ProcessBuilder("dnsmasq", "-k", "--conf-file=/dev/null", "--port=" + port,
                "--listen-address=127.0.0.1", "--bind-interfaces", "--no-resolv", "--no-hosts",
                "--addn-hosts=" + hosts, "--local=/example.test/", "--pid-file=" + new File(dir, "pid"))
                .inheritIO().start();
        try {
            // Readiness is checked with a TCP connect to the same port. There are at most 50 tries
            // 100 ms apart, about five seconds, and the wait stops early if the process has
            // exited.
            for (int i = 0; !listening(port); i++) {
                if (i == 50 || !dnsmasq.isAlive()) {
                    throw new IllegalStateException("dnsmasq did not start: " + dnsmasq);
                }
                Thread.sleep(100);
            }
            String task = "com.brinoro.task.tasks.j2ee.jndi.DNSLookupTask";
            String server = "127.0.0.1:" + port;
            ScenarioRun run = new ScenarioRun()
                    .task(task, "DnsServer", server, "EntityName", "www.example.test", "Expected", "10.1.2.3")
                    .task(task, "DnsServer", server, "EntityName", "nosuch.example.test")
                    .run();
            assertEquals(ScenarioRun.log(), 1, run.status(0));
            // The lookup data lists the record type and address, one record per line.
            assertEquals("A 10.1.2.3\n", run.result(0).getStringData().toString());
            assertEquals(3, run.status(1));
        } finally {
            // Waiting for exit lets the process finish before its pid file and the directory are
            // removed.
            dnsmasq.destroy();
            dnsmasq.waitFor();
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
        }
    }

    private static boolean listening(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
