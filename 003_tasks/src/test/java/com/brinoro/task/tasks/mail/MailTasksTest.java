/*
 * Each test starts GreenMail with SMTP, IMAP and POP3 on free loopback ports and one user, and
 * stops it afterwards. Each scenario begins with a connect task that sends through the SMTP port
 * and opens the store over the chosen protocol. The tests send, list, read and delete messages,
 * and they check a refused login.
 */
package com.brinoro.task.tasks.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinoro.task.tasks.ScenarioRun;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The mail tasks against GreenMail (SMTP, IMAP, POP3) on 127.0.0.1. */
public class MailTasksTest {
    private static final String P = "com.brinoro.task.tasks.mail.";
    private GreenMail greenMail;
    /**
     * Chosen before each start because GreenMail needs fixed port numbers.
     */
    private int smtp, imap, pop3;

    @Before
    public void start() throws Exception {
        smtp = freePort();
        imap = freePort();
        pop3 = freePort();
        greenMail = new GreenMail(new ServerSetup[] {
            new ServerSetup(smtp, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
            new ServerSetup(imap, "127.0.0.1", ServerSetup.PROTOCOL_IMAP),
            new ServerSetup(pop3, "127.0.0.1", ServerSetup.PROTOCOL_POP3) });
        // Login "joe" with password "secret" owns the mailbox joe@localhost.
        greenMail.setUser("joe@localhost", "joe", "secret");
        greenMail.start();
    }

    @After
    public void stop() {
        greenMail.stop();
    }

    /**
     * SMTP runs without authentication. The store protocol, its port and the password vary per
     * test, so the refused-login case only changes the password.
     */
    private ScenarioRun connect(String protocol, int port, String password) {
        return new ScenarioRun().task(P + "MailConnectTask", "smtpHost", "127.0.0.1", "smtpPort", "" + smtp,
                "smtpAuth", "false", "mailStoreProtocol", protocol, "mailHost", "127.0.0.1",
                "mailPort", "" + port, "mailUser", "joe", "mailPassword", password);
    }

    @Test
    public void sendListReadDelete() throws Exception {
        // Not a text file: GreenMail 1.3.1b writes a BODYSTRUCTURE that JavaMail cannot parse for parts
        // with two content type parameters, as text attachments get (charset and name).
        File file = File.createTempFile("report", ".dat");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "attached figures");
        // Indexes 0 to 5: connect, SMTP check, send with one attachment, list, read message 1,
        // delete it with expunge.
        ScenarioRun run = connect("imap", imap, "secret")
            .task(P + "SMTPCheckTask", "host", "127.0.0.1", "port", "" + smtp)
            .task(P + "MailSendTask", "from", "ann@localhost", "to", "joe@localhost", "cc", "", "subject", "Report",
                  "contentType", "text/plain", "msgText", "See the file", "path1", file.getPath(), "path2", "", "path3", "")
            .task(P + "MailListTask", "mbox", "INBOX", "search", "false")
            .task(P + "MailReadTask", "mbox", "INBOX", "msgNumber", "1")
            .task(P + "MailDeleteTask", "mbox", "INBOX", "msgNumber", "1", "expunge", "true")
            .run();
        for (int i = 0; i < 6; i++) assertEquals(ScenarioRun.log(), 1, run.status(i));
        assertTrue(run.result(3).getStringData().toString().contains("SUBJECT: Report"));
        String read = run.result(4).getStringData().toString();
        // The read output holds the body text and the attachment's file name.
        assertTrue(read, read.contains("See the file") && read.contains("name=" + file.getName()));
        // The delete with expunge leaves GreenMail with no messages.
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    public void deleteOverPop3() throws Exception {
        // Two messages are delivered straight through GreenMail's SMTP, bypassing the tasks.
        for (String subject : new String[] {"One", "Two"})
            GreenMailUtil.sendTextEmail("joe@localhost", "ann@localhost", subject, "text", greenMail.getSmtp().getServerSetup());
        // POP3 removes a message only when the folder closes with expunge, with or without Expunge set.
        ScenarioRun run = connect("pop3", pop3, "secret")
            .task(P + "MailDeleteTask", "mbox", "INBOX", "msgNumber", "1", "expunge", "false")
            .task(P + "MailDeleteTask", "mbox", "INBOX", "msgNumber", "1", "expunge", "true").run();
        for (int i = 0; i < 3; i++) assertEquals(ScenarioRun.log(), 1, run.status(i));
        // Both deletes target message 1, and afterwards both messages are gone.
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    public void searchWithoutCriteriaListsAll() throws Exception {
        for (String subject : new String[] {"One", "Two"})
            GreenMailUtil.sendTextEmail("joe@localhost", "ann@localhost", subject, "text", greenMail.getSmtp().getServerSetup());
        // Search on, but no subject, no sender and today off: every message is listed.
        ScenarioRun run = connect("imap", imap, "secret")
            .task(P + "MailListTask", "mbox", "INBOX", "search", "true", "subject", "", "from", "", "today", "false").run();
        assertEquals(ScenarioRun.log(), 1, run.status(1));
        String list = run.result(1).getStringData().toString();
        assertTrue(list, list.contains("SUBJECT: One") && list.contains("SUBJECT: Two"));
    }

    @Test
    public void refusedLogin() throws Exception {
        ScenarioRun run = connect("pop3", pop3, "wrong").task(P + "MailListTask", "mbox", "INBOX").run();
        // The connect at index 0 is not checked; the list at index 1 is where the wrong password
        // fails.
        assertEquals(3, run.status(1));
        String error = run.result(1).getExecutionError().getErrorMessage();
        assertTrue(error, error.contains("AuthenticationFailedException"));
    }

    /**
     * Binds port 0 to learn a free port and closes the socket before returning it.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
