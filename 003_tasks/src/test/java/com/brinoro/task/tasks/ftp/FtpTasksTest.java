package com.brinoro.task.tasks.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinoro.task.tasks.ScenarioRun;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Connect (active and passive), change dir, list, get, put and disconnect against Apache FtpServer. */
public class FtpTasksTest {

    private static final String P = "com.brinoro.task.tasks.ftp.";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FtpServer server;
    private int port;
    private File remoteDir;

    @Before
    public void startServer() throws Exception {
        // Creates root/pub. The user's home is root, so the scenario's change to "pub" reaches
        // a.bin.
        remoteDir = tmp.newFolder("root", "pub");
        // CR, LF and 255 bytes would be altered by an ASCII-mode transfer, so the later byte
        // comparison checks binary mode.
        Files.write(new File(remoteDir, "a.bin").toPath(), new byte[]{0, 1, 2, 13, 10, (byte) 255});
        BaseUser user = new BaseUser();
        user.setName("ftpuser");
        user.setPassword("ftppass");
        user.setHomeDirectory(remoteDir.getParent());
        // Write permission lets the put task store up.bin.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        FtpServerFactory factory = new FtpServerFactory();
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose; the real port is read back only after start.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        server = factory.createServer();
        server.start();
        // The listener and its port are reached through DefaultFtpServer, not the FtpServer
        // interface.
        port = ((DefaultFtpServer) server).getListener("default").getPort();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void activeSession() throws Exception {
        transfer("false");
    }

    @Test
    public void passiveSession() throws Exception {
        transfer("true");
    }

    /**
     * The passive flag goes to the connect task as PassiveLocalMode. The get of missing.txt at
     * index 5 must fail, while the disconnect after it at index 6 still succeeds.
     */
    private void transfer(String passive) throws Exception {
        File got = new File(tmp.getRoot(), "got.bin");
        File up = tmp.newFile("up.bin");
        Files.write(up.toPath(), new byte[]{9, 8, 7, 10, 13});
        ScenarioRun run = new ScenarioRun()
                .task(P + "FtpConnectTask", "ftpHost", "127.0.0.1", "ftpPort", "" + port,
                        "ftpUser", "ftpuser", "ftpPassword", "ftppass", "PassiveLocalMode", passive)
                .task(P + "FtpChangeDirTask", "remoteDir", "pub")
                .task(P + "FtpListTask")
                .task(P + "FtpGetFileTask", "remoteFile", "a.bin", "localFile", got.getPath(), "binary", "true")
                .task(P + "FtpPutFileTask", "localFile", up.getPath(), "remoteFile", "up.bin", "binary", "true")
                .task(P + "FtpGetFileTask", "remoteFile", "missing.txt", "localFile", got.getPath() + ".x")
                .task(P + "FtpDisconnectTask")
                .run();
        for (int i = 0; i < 5; i++) {
            assertEquals(ScenarioRun.log(), 1, run.status(i));
        }
        assertTrue(run.result(2).getStringData().toString().contains("a.bin"));
        assertArrayEquals(Files.readAllBytes(new File(remoteDir, "a.bin").toPath()), Files.readAllBytes(got.toPath()));
        assertArrayEquals(Files.readAllBytes(up.toPath()), Files.readAllBytes(new File(remoteDir, "up.bin").toPath()));
        assertEquals(3, run.status(5));
        // 550 is the FTP reply for a file that is unavailable.
        assertTrue(ScenarioRun.log().contains("550"));
        assertEquals(1, run.status(6));
    }

    @Test
    public void wrongPasswordFails() throws Exception {
        ScenarioRun run = new ScenarioRun()
                .task(P + "FtpConnectTask", "ftpHost", "127.0.0.1", "ftpPort", "" + port,
                        "ftpUser", "ftpuser", "ftpPassword", "wrong")
                .task(P + "FtpListTask")
                .run();
        assertEquals(3, run.status(0));
        // 530 is the FTP "not logged in" reply. The list after the failed connect fails as well.
        assertTrue(ScenarioRun.log().contains("530"));
        assertEquals(3, run.status(1));
    }
}
