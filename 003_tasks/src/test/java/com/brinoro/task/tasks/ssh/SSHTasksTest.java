/*
 * Starts one Apache MINA SSHD server on a free loopback port for the class, offering only the
 * algorithms set below, one password login, /bin/sh as shell and command runner, and SCP. Each
 * test builds on the shared connect step and chains tasks after it, expecting some to fail. A
 * JUnit temporary folder serves as both the remote and the local side of file copies, since the
 * server runs on the same machine.
 */
package com.brinoro.task.tasks.ssh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinoro.task.tasks.ScenarioRun;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Connect, exec, shell, SCP put and get and disconnect against Apache MINA SSHD, set to the key
 * exchange, cipher, MAC and host key that trilead-ssh2 speaks.
 */
public class SSHTasksTest {

    private static final String P = "com.brinoro.task.tasks.ssh.";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private static SshServer sshd;

    @BeforeClass
    public static void startServer() throws Exception {
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        // The RSA host key is generated when the server starts, so no key file is needed.
        SimpleGeneratorHostKeyProvider hostKey = new SimpleGeneratorHostKeyProvider();
        hostKey.setAlgorithm("RSA");
        sshd.setKeyPairProvider(hostKey);
        // Only these algorithms are offered, so negotiation must settle on ones the client also
        // speaks; widening or removing any of them changes what is tested.
        sshd.setKeyExchangeFactories(Arrays.asList(ServerBuilder.DH2KEX.apply(BuiltinDHFactories.dhg14),
                ServerBuilder.DH2KEX.apply(BuiltinDHFactories.dhg1)));
        sshd.setCipherFactories(Arrays.asList(BuiltinCiphers.aes128ctr, BuiltinCiphers.aes128cbc));
        sshd.setMacFactories(Collections.singletonList(BuiltinMacs.hmacsha1));
        sshd.setSignatureFactories(Collections.singletonList(BuiltinSignatures.rsa));
        // Only sshuser with sshpass is accepted; wrongPasswordFails relies on every other password
        // being refused.
        sshd.setPasswordAuthenticator((user, password, session) -> "sshuser".equals(user) && "sshpass".equals(password));
        sshd.setShellFactory(new ProcessShellFactory("/bin/sh", "/bin/sh"));
        // SCP commands are handled by the SCP factory, and every other exec command is passed to
        // ProcessShellCommandFactory, which runs it as a process.
        sshd.setCommandFactory(new ScpCommandFactory.Builder().withDelegate(ProcessShellCommandFactory.INSTANCE).build());
        sshd.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Stops at once without waiting for open sessions to close.
        sshd.stop(true);
    }

    /**
     * The connect is task 0 of every run built here, so each test's own tasks start at index 1.
     */
    private ScenarioRun connect(String password) {
        return new ScenarioRun().task(P + "SSHConnectTask", "host", "127.0.0.1", "port", "" + sshd.getPort(),
                "user", "sshuser", "password", password);
    }

    @Test
    public void execShellScpDisconnect() throws Exception {
        File remote = tmp.newFolder("remote");
        File local = tmp.newFolder("local");
        Files.write(new File(remote, "a.txt").toPath(), "remote text\n".getBytes());
        File up = tmp.newFile("up.txt");
        Files.write(up.toPath(), "local text\n".getBytes());
        // Indices: 1 exec, 2 shell, 3 put, 4 get, 5 a command with nonzero exit, 6 get of a
        // missing file, 7 disconnect, 8 exec after disconnect.
        ScenarioRun run = connect("sshpass")
                .task(P + "SSHExecTask", "cmd", "expr 6 * 7", "expectedExitStatus", "0")
                .task(P + "SSHShellTask", "write", "echo shell-$((6*7))", "read", "shell-42", "readTimeout", "5000")
                .task(P + "SCPPutTask", "localFile", up.getPath(), "remoteTargetDirectory", remote.getPath(),
                        "remoteMode", "0644")
                .task(P + "SCPGetTask", "remoteFile", new File(remote, "a.txt").getPath(),
                        "localTargetDirectory", local.getPath())
                .task(P + "SSHExecTask", "cmd", "ls /no/such/file", "expectedExitStatus", "0")
                .task(P + "SCPGetTask", "remoteFile", new File(remote, "missing.txt").getPath(),
                        "localTargetDirectory", local.getPath())
                .task(P + "SSHDisconnectTask")
                .task(P + "SSHExecTask", "cmd", "echo too late")
                .run();
        for (int i = 0; i < 5; i++) {
            assertEquals(ScenarioRun.log(), 1, run.status(i));
        }
        // The exec result holds the command's standard output, here expr's 42 and its newline.
        assertEquals("42\n", run.result(1).getStringData().toString());
        assertTrue(run.result(2).getStringData().toString().contains("shell-42"));
        // The upload keeps its file name, so up.txt must appear byte for byte in the remote
        // folder.
        assertArrayEquals(Files.readAllBytes(up.toPath()), Files.readAllBytes(new File(remote, "up.txt").toPath()));
        assertEquals("remote text\n", new String(Files.readAllBytes(new File(local, "a.txt").toPath())));
        // ls of a missing path exits nonzero, which does not match expectedExitStatus 0, so the
        // task fails.
        assertEquals(3, run.status(5));
        assertTrue(ScenarioRun.log(), ScenarioRun.log().contains("is not the expected: 0"));
        assertEquals(3, run.status(6));
        assertEquals(1, run.status(7));
        // Once disconnected there is no session, so a later exec fails.
        assertEquals(3, run.status(8));
    }

    @Test(timeout = 20000)
    public void shellReadWithoutWaitStringReturnsOnTimeout() throws Exception {
        // No read string and a command that prints nothing: the read ends after the read timeout.
        ScenarioRun run = connect("sshpass")
                .task(P + "SSHShellTask", "write", "cd /tmp", "autoNewline", "true", "readTimeout", "500")
                .run();
        // Index 1 is the shell task; ending with status 1 shows a silent command still returns
        // after readTimeout.
        assertEquals(ScenarioRun.log(), 1, run.status(1));
    }

    @Test
    public void wrongPasswordFails() throws Exception {
        // The connect fails on the wrong password, and the exec after it has no session and fails
        // too.
        ScenarioRun run = connect("wrong").task(P + "SSHExecTask", "cmd", "echo hi").run();
        assertEquals(3, run.status(0));
        assertTrue(ScenarioRun.log(), ScenarioRun.log().contains("authentication failed"));
        assertEquals(3, run.status(1));
    }
}
