/*
 * Wraps one JavaMail session that is set up for a single account, and runs the mail commands that
 * tasks request: sending with optional file attachments over SMTP, and reading, listing, searching
 * or deleting messages in a store folder. The constructor derives the session from the hosts,
 * ports and credentials, and one PasswordAuthentication object serves both the authenticator and
 * the explicit store and transport connects. Each store command connects, opens the named folder
 * under the store's default folder, does its work and closes the folder and the store. Read
 * results are formatted into a StringBuffer and passed to the result handler. The read and write
 * counters grow only after resetByteCounts has switched counting on.
 */
package com.brinoro.task.tasks.mail;

import com.ideit.io.CountingOutputStream;
import com.ideit.io.NullOutputStream;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Part;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.search.AndTerm;
import javax.mail.search.FromStringTerm;
import javax.mail.search.OrTerm;
import javax.mail.search.ReceivedDateTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SubjectTerm;

public final class MailSession {

    /**
     * Attribute key under which MailTask looks up the MailSession in the task runtime.
     */
    public static final String id = "MailSession";
    /**
     * Value written into the X-Mailer header of every message that createMessage builds.
     */
    private static final String mailer = "BrinoRo";

    private TaskRuntime runtime;
    private TaskResultHandler resultHandler;
    /**
     * Protocol name passed to Session.getStore; deleteMail also checks it for a pop3 prefix to
     * decide on expunging.
     */
    private String storeProtocol;
    /**
     * Host and port used only for store connects; sending uses smtpHost and the mail.smtp
     * properties instead.
     */
    private String host;
    private int port;
    private String smtpHost;
    private boolean smtpAuth;
    /**
     * The single credential pair that the authenticator returns and that the explicit store and
     * transport connect calls pass.
     */
    private PasswordAuthentication pwAuthentication;
    /**
     * When set, the store commands log total and new message counts, and every dumped message is
     * preceded by a separator and its number.
     */
    private boolean verbose;
    private Session session;
    /**
     * Guards every counter increment, so with counting off both totals stay at the zero that
     * resetByteCounts set.
     */
    private boolean doCountBytes;
    private long readByteCount;
    private long writeByteCount;

    public MailSession(TaskRuntime runtime, TaskResultHandler resultHandler,
                       String protocol, String host, int port,
                       String smtpHost, int smtpPort, String username,
                       String password, boolean smtpAuth)
    {
        this.runtime = runtime;
        this.resultHandler = resultHandler;
        this.storeProtocol = protocol;
        this.host = host;
        this.port = port;
        this.pwAuthentication =
          new PasswordAuthentication(username, password);

        Authenticator authenticator = new MailAuthenticator();
        // Verbose holds when the runtime log level is LOG_INFO or lower, and debug when it is
        // LOG_DEBUG or lower; debug also switches on JavaMail's session tracing.
        verbose = runtime.getLogLevel() <= TaskLog.LOG_INFO;
        boolean debug = runtime.getLogLevel() <= TaskLog.LOG_DEBUG;

        // With no SMTP host given, mail goes out through the same host the store connects to.
        if (smtpHost == null)
            smtpHost = host;

        this.smtpAuth = smtpAuth;
        this.smtpHost = smtpHost;
        // A copy backed by the JVM-wide system properties, so the SMTP settings stay with this
        // session and do not carry over to other sessions in this process.
        Properties props= new Properties(System.getProperties());
        props.put("mail.smtp.host", smtpHost);
        // A port of -1 leaves mail.smtp.port unset here, so a value from the system-property
        // defaults or the provider's default is used.
        if (smtpPort != -1) props.put("mail.smtp.port", ""+smtpPort);
        if (smtpAuth){
            // This property only makes SMTP ask for authentication; the credentials come from the
            // authenticator or from the explicit connect in sendMail.
            props.put("mail.smtp.auth","true");
        }

        // Session.getInstance builds a new session for these properties rather than returning the
        // process-wide default session.
        session = Session.getInstance(props, authenticator);
        if (debug) session.setDebug(true);
    }

    /**
     * MailTask calls this before each command, so the totals cover one command only.
     */
    void resetByteCounts(boolean doCount)
    {
        doCountBytes = doCount;
        readByteCount = writeByteCount = 0;
    }

    public long getBytesRead()
    {
        return readByteCount;
    }

    public long getBytesWritten()
    {
        return writeByteCount;
    }

    public void sendMail(String to, String cc, String from, String subject,
                         String contentType, String msgText)
        throws TaskExecuteException
    {
        // Passing a null attachment array selects the single-part message body in the core
        // sendMail.
        sendMail(to, cc, from, subject, contentType, msgText,
                 (MimeBodyPart[])null);
    }

    /**
     * Every path becomes one attachment part named after its file; any failure while building the
     * parts is wrapped in TaskExecuteException before anything is sent.
     */
    public void sendMail(String to, String cc, String from, String subject,
                         String contentType, String msgText, String[] paths)
        throws TaskExecuteException
    {
        // Stays null when paths is null, which gives a single-part message; an empty paths array
        // instead gives an empty array and so a multipart message with at most a text part.
        MimeBodyPart[] mbpArray = null;
        if (paths != null) {
            try {
                Vector<MimeBodyPart> mbps = new Vector<MimeBodyPart>();
                for (String path : paths) {
                    MimeBodyPart mbp = new MimeBodyPart();
                    FileDataSource fds = new FileDataSource(path);
                    mbp.setDataHandler(new DataHandler(fds));
                    mbp.setFileName(fds.getName());
                    mbps.addElement(mbp);
                }
                mbpArray = new MimeBodyPart[mbps.size()];
                mbps.copyInto(mbpArray);
            } catch (Exception ex) {
                throw new TaskExecuteException(ex);
            }
        }
        sendMail(to, cc, from, subject, contentType, msgText, mbpArray);
    }

    /**
     * Builds the message, fills in the body, counts written bytes if asked, and sends it either
     * over an explicitly connected transport when SMTP auth is set or through Transport.send.
     */
    protected void sendMail(String to, String cc, String from, String subject,
                            String contentType, String msgText,
                            MimeBodyPart[] mbps)
        throws TaskExecuteException
    {
        Session session = getSession();
        try {
            MimeMessage msg = createMessage(to, cc, from, subject);
            // Without attachments the body is the text itself; null or empty text is replaced by a
            // placeholder, and a null or empty content type becomes text/plain.
            if (mbps == null) {
                String contents = "Empty message!";
                if (msgText != null && msgText.length() > 0)
                    contents = msgText;
                if (contentType == null || contentType.length() == 0)
                    contentType = "text/plain";
                msg.setContent(contents, contentType);
            } else {
                // With attachments the text, if any, goes first as a plain-text part and the
                // attachments follow in path order; contentType is not used on this path.
                Multipart mp = new MimeMultipart();
                if (msgText != null && msgText.length() > 0) {
                    MimeBodyPart mbp = new MimeBodyPart();
                    mbp.setText(msgText);
                    mp.addBodyPart(mbp);
                }
                for (MimeBodyPart mbp1 : mbps) {
                    mp.addBodyPart(mbp1);
                }
                msg.setContent(mp);
            }

            // The write count adds the size getSize reports to the character length of every
            // header line, without line ends; for example a reported size of 120 with two
            // 30-character header lines adds 180.
            if (doCountBytes) {
                writeByteCount += msg.getSize();
                Enumeration e = msg.getAllHeaderLines();
                while (e.hasMoreElements()) {
                    String hdr = (String)e.nextElement();
                    if (hdr != null)
                        writeByteCount += hdr.length();
                }
            }

            // With SMTP auth the envelope recipients are assembled by hand, to first and then cc,
            // and the transport is connected explicitly to smtpHost with the stored credentials.
            if (smtpAuth){

                // Parsing with strict set to false is the lenient mode, which also accepts
                // addresses separated by spaces.
                Address toAddr[] = InternetAddress.parse(to, false);
                Address ccAddr[] = (cc != null && cc.length() > 0)
                    ? InternetAddress.parse(cc, false) : null;

                int size = 0;

                if (toAddr != null) size = toAddr.length;
                if (ccAddr != null) size += ccAddr.length;

                // One slot per parsed address, for example two to addresses and one cc address
                // give three slots, with the cc address last.
                Address addr[] = new Address[size];

                int ndx = 0;
                if (toAddr != null){
                    System.arraycopy(toAddr, 0, addr, ndx, toAddr.length);
                    ndx = toAddr.length;
                }
                if (ccAddr != null){
                    System.arraycopy(ccAddr, 0, addr, ndx, ccAddr.length);
                    ndx += ccAddr.length;
                }

                // Transport.sendMessage does not call saveChanges itself, unlike Transport.send,
                // so the headers are brought up to date here.
                msg.saveChanges();
                // The transport type is chosen from the type of the first recipient address.
                Transport transport = session.getTransport(addr[0]);
                transport.connect(smtpHost, pwAuthentication.getUserName(),
                                  pwAuthentication.getPassword());

                // The message goes out over the connected transport, which is closed afterwards.
                try {
                    transport.sendMessage(msg, addr);
                } finally {
                    transport.close();
                }
                // Logs the recipient array as the single format argument.
                runtime.log(TaskLog.LOG_INFO, "Mail sent successfully to: {0}", addr);

            } else {
                // The static Transport.send saves the message and delivers it to all of its
                // recipients through the message's own session settings.
                Transport.send(msg);
                runtime.log(TaskLog.LOG_INFO, "Mail sent successfully.");
            }
        } catch (MessagingException mex) {
            // Messaging failures become a readable text of the whole exception chain; any other
            // exception is wrapped as it is.
            String msg = handleSendException(mex);
            throw new TaskExecuteException(msg);
        } catch (Exception ex) {
            throw new TaskExecuteException(ex);
        }
    }

    /**
     * The sender comes from the from string when one is given; otherwise setFrom() takes the local
     * address that the session's mail properties describe.
     */
    protected MimeMessage createMessage(String to, String cc, String from,
                                        String subject)
        throws MessagingException
    {
        MimeMessage msg = new MimeMessage(session);
        if (from != null && from.length() > 0)
            msg.setFrom(new InternetAddress(from));
        else
            msg.setFrom();
        // Lenient parsing again, matching the recipient parsing in sendMail.
        msg.setRecipients(Message.RecipientType.TO,
                          InternetAddress.parse(to, false));
        if (cc != null && cc.length() > 0)
            msg.setRecipients(Message.RecipientType.CC,
                              InternetAddress.parse(cc, false));
        msg.setSubject(subject);
        msg.setHeader("X-Mailer", mailer);
        msg.setSentDate(new Date());
        return msg;
    }

    /**
     * A msgnum of -1 writes every message in the folder with envelope and content to the result;
     * any other value writes only that message.
     */
    public void readMail(String mbox, int msgnum)
        throws TaskExecuteException
    {
        Store store = getStore();
        try {
            store.connect(host, port, pwAuthentication.getUserName(),
                          pwAuthentication.getPassword());
            Folder folder = openFolder(store, mbox, Folder.READ_ONLY);
            int totalMessages = folder.getMessageCount();
            // Here an empty folder fails the task, unlike listMail, which only logs and returns.
            if (totalMessages == 0) {
                folder.close(false);
                runtime.log(TaskLog.LOG_DEBUG, "Empty folder: {0}", mbox);
                throw new TaskExecuteException("Folder is empty: " + mbox);
            }

            if (verbose)
                printMessagesSummary(folder);

            if (msgnum == -1) {
                runtime.log(TaskLog.LOG_INFO, "Getting all messages...");
                dumpFolder(folder, true);
                runtime.log(TaskLog.LOG_INFO, "Messages read.");
            } else {
                runtime.log(TaskLog.LOG_INFO, "Getting message number: {0}", msgnum);
                try {
                    // JavaMail numbers folder messages from 1, so msgnum is a 1-based position.
                    Message m = folder.getMessage(msgnum);
                    dumpPart(m);
                } catch (IndexOutOfBoundsException iex) {
                    System.out.println("Message number out of range: "+msgnum);
                }
                runtime.log(TaskLog.LOG_INFO, "Message read.");
            }
            folder.close(false);
            store.close();
        } catch (Exception ex) {
            throw new TaskExecuteException(ex);
        }
    }

    /**
     * Writes only the envelopes of every message in the folder; an empty folder is logged and ends
     * the command without an error.
     */
    public void listMail(String mbox)
        throws TaskExecuteException
    {
        Store store = getStore();
        try {
            store.connect(host, port, pwAuthentication.getUserName(),
                          pwAuthentication.getPassword());
            Folder folder = openFolder(store, mbox, Folder.READ_ONLY);
            int totalMessages = folder.getMessageCount();
            if (totalMessages == 0) {
                runtime.log(TaskLog.LOG_INFO, "Empty folder: "+mbox);
                folder.close(false);
                return;
            }

            if (verbose)
                printMessagesSummary(folder);

            runtime.log(TaskLog.LOG_INFO, "Getting all messages...");
            // Passing false makes dumpMessages write envelopes without message content.
            dumpFolder(folder, false);
            runtime.log(TaskLog.LOG_INFO, "Messages read.");
            folder.close(false);
            store.close();
        } catch (Exception ex) {
            throw new TaskExecuteException(ex);
        }
    }

    /**
     * Looks for messages by subject, sender and today's date, combining the given criteria with OR
     * when or is true and AND when it is false.
     */
    public void searchMail(String mbox, String subject, String from,
                           boolean today, boolean or)
        throws TaskExecuteException
    {
        Store store = getStore();
        try {
            store.connect(host, port, pwAuthentication.getUserName(),
                          pwAuthentication.getPassword());
            Folder folder = openFolder(store, mbox, Folder.READ_ONLY);
            runtime.log(TaskLog.LOG_INFO, "Searching for mails...");
            // With no subject, sender or date given the term stays null, and every message in the
            // folder is returned.
            Message[] msgs = searchMessages(folder, subject, from, today, or);

            runtime.log(TaskLog.LOG_INFO, "Found {0} messages", msgs.length);
            // Only the envelopes of the matches are written to the result.
            dumpMessages(folder, msgs, false);
            runtime.log(TaskLog.LOG_INFO, "Messages read.");
            folder.close(false);
            store.close();
        } catch (Exception ex) {
            throw new TaskExecuteException(ex);
        }
    }

    /**
     * Marks one message as deleted and decides on closing whether the folder is expunged.
     */
    public void deleteMail(String mbox, int msgnum, boolean expunge)
        throws TaskExecuteException
    {
        Store store = getStore();
        try {
            store.connect(host, port, pwAuthentication.getUserName(),
                          pwAuthentication.getPassword());
            // Setting the DELETED flag needs the folder opened for writing.
            Folder folder = openFolder(store, mbox, Folder.READ_WRITE);
            int totalMessages = folder.getMessageCount();
            if (totalMessages == 0) {
                folder.close(false);
                runtime.log(TaskLog.LOG_DEBUG, "Empty folder: {0}", mbox);
                throw new TaskExecuteException("Folder is empty: " + mbox);
            }

            runtime.log(TaskLog.LOG_INFO, "Getting message number: {0}", msgnum);
            try {
                Message msg = folder.getMessage(msgnum);
                // Only sets the flag; the message is actually removed when the folder is closed
                // with expunge true.
                msg.setFlag(Flags.Flag.DELETED, true);
            } catch (IndexOutOfBoundsException iex) {
                System.out.println("Message number out of range: "+msgnum);
            }
            runtime.log(TaskLog.LOG_INFO, "Message marked as deleted.");

            // Closing with expunge removes the flagged message on both IMAP and POP3; POP3 keeps no
            // DELETED flag after the close, so there the message is always removed.
            expunge = expunge || storeProtocol.startsWith("pop3");
            folder.close(expunge);
            if (expunge) {
                runtime.log(TaskLog.LOG_INFO, "Folder expunged.");
            }
            store.close();
        } catch (Exception ex) {
            throw new TaskExecuteException(ex);
        }
    }

    /**
     * Fails with TaskExecuteException when no session was built, instead of returning null.
     */
    public Session getSession()
        throws TaskExecuteException
    {
        if (session == null)
            throw new TaskExecuteException("No Mail session defined!");
        return session;
    }

    /**
     * Returns an unconnected Store for storeProtocol; each caller connects it and closes it again.
     */
    protected Store getStore()
        throws TaskExecuteException
    {
        try {
            Session session = getSession();
            return session.getStore(storeProtocol);
        } catch (NoSuchProviderException ex) {
            throw new TaskExecuteException(ex);
        }
    }

    /**
     * An authentication failure gives a fixed text; otherwise every exception along the
     * getNextException chain adds its message, and each SendFailedException also adds its invalid,
     * valid unsent and valid sent addresses, one per line.
     */
    private String handleSendException(MessagingException mex)
    {
        if (mex instanceof AuthenticationFailedException)
            return "Authentication Failed";

        StringBuffer buf = new StringBuffer();

        Exception ex = mex;
        while (ex != null) {
            if (ex.getMessage() != null) {
                buf.append(ex.getMessage());
                buf.append("\n");
            }
            if (ex instanceof SendFailedException) {
                SendFailedException sfex = (SendFailedException)ex;
                Address[] invalid = sfex.getInvalidAddresses();
                if (invalid != null && invalid.length > 0) {
                    buf.append("Invalid Addresses:");
                    for (Address anInvalid : invalid) {
                        buf.append(" ");
                        buf.append(anInvalid);
                        buf.append("\n");
                    }
                }

                Address[] validUnsent = sfex.getValidUnsentAddresses();
                if (validUnsent != null && validUnsent.length > 0) {
                    buf.append("Valid, Unsent Addresses:");
                    for (Address aValidUnsent : validUnsent) {
                        buf.append(" ");
                        buf.append(aValidUnsent);
                        buf.append("\n");
                    }
                }

                Address[] validSent = sfex.getValidSentAddresses();
                if (validSent != null && validSent.length > 0) {
                    buf.append("Valid, Sent Addresses:");
                    for (Address aValidSent : validSent) {
                        buf.append(" ");
                        buf.append(aValidSent);
                        buf.append("\n");
                    }
                }
            }

            // Only a MessagingException carries a further exception here, so any other type ends
            // the walk.
            if (ex instanceof MessagingException)
                ex = ((MessagingException)ex).getNextException();
            else
                ex = null;
        }
        return buf.toString();
    }

    /**
     * Resolves mbox by name under the store's default folder and opens it in the given mode;
     * messaging errors are wrapped in TaskExecuteException.
     */
    private Folder openFolder(Store store, String mbox, int mode)
         throws TaskExecuteException
    {
        try {
            Folder folder = store.getDefaultFolder();
            if (folder == null)
                throw new TaskExecuteException("No default folder defined.");

            folder = folder.getFolder(mbox);
            if (folder == null)
                throw new TaskExecuteException("Invalid folder: " + mbox);
            folder.open(mode);
            return folder;
        } catch (MessagingException mex) {
            throw new TaskExecuteException(mex);
        }
    }

    /**
     * Builds the search term from left to right out of subject, sender and today's date, and every
     * join uses OrTerm when or is true, otherwise AndTerm; for example subject, from and today
     * with or false give And(And(Subject, From), ReceivedDate).
     */
    private Message[] searchMessages(Folder folder, String subject, String from,
                                     boolean today, boolean or)
        throws MessagingException
    {
        Object o = null;
        if (subject != null && subject.length() > 0) {
            o = new SubjectTerm(subject);
        }
        if (from != null && from.length() > 0) {
            FromStringTerm fromTerm = new FromStringTerm(from);
            if (o != null) {
                if (or)
                    o = new OrTerm((SearchTerm)o, fromTerm);
                else
                    o = new AndTerm((SearchTerm)o, fromTerm);
            } else {
                o = fromTerm;
            }
        }
        if (today) {
            // Compares the received date with the current date using the EQ comparison.
            ReceivedDateTerm dateTerm =
                new ReceivedDateTerm(ReceivedDateTerm.EQ, new Date());
            if (o != null) {
                if (or)
                    o = new OrTerm((SearchTerm)o, dateTerm);
                else
                    o = new AndTerm((SearchTerm)o, dateTerm);
            } else {
                o = dateTerm;
            }
        }
        if (o == null)
            return folder.getMessages();
        // The search itself runs in the folder, so how terms are matched is up to the store.
        return folder.search((SearchTerm)o);
    }

    /**
     * Logged only when verbose is set; both counts come from the already opened folder.
     */
    private void printMessagesSummary(Folder folder)
        throws MessagingException
    {
        int totalMessages = folder.getMessageCount();
        int newMessages = folder.getNewMessageCount();
        runtime.log(TaskLog.LOG_INFO, "Total messages = "+totalMessages);
        runtime.log(TaskLog.LOG_INFO, "New messages = "+newMessages);
    }

    /**
     * Formats every message of the folder, with content or with envelopes only, and passes the
     * text to the result handler.
     */
    private void dumpFolder(Folder folder, boolean dumpPart)
        throws Exception
    {
        Message[] msgs = folder.getMessages();
        StringBuffer buf = new StringBuffer();
        dumpMessages(buf, folder, msgs, dumpPart);
        resultHandler.setStringData(buf);
    }

    /**
     * Same as dumpFolder, but for a given message array such as the search results.
     */
    private void dumpMessages(Folder folder, Message[] msgs, boolean dumpPart)
        throws Exception
    {
        StringBuffer buf = new StringBuffer();
        dumpMessages(buf, folder, msgs, dumpPart);
        resultHandler.setStringData(buf);
    }

    /**
     * Fetch lets the store load envelope, flags and the X-Mailer header for all listed messages
     * together before they are formatted one by one.
     */
    private void dumpMessages(StringBuffer buf, Folder folder,
                              Message[] msgs, boolean dumpPart)
        throws Exception
    {
        FetchProfile fp = new FetchProfile();
        fp.add(FetchProfile.Item.ENVELOPE);
        fp.add(FetchProfile.Item.FLAGS);
        fp.add("X-Mailer");
        folder.fetch(msgs, fp);
        buf.append("Number of messages: ").append(msgs.length).append('\n');
        for (Message msg : msgs){
            if (verbose){
                buf.append("--------------------------\n");
                buf.append("MESSAGE #:")
                   .append(msg.getMessageNumber())
                   .append("\n");
            }
            // A message that fails to format adds an error line and a log entry instead of ending
            // the dump, so the remaining messages still appear.
            try {
                if (dumpPart) {
                    dumpPart(buf, msg);
                } else {
                    dumpEnvelope(buf, msg);
                }
            } catch (Exception ex) {
                String tmp = "Can't read message: " + ex.getMessage();
                buf.append(tmp).append('\n');
                runtime.log(TaskLog.LOG_INFO, tmp);
            }
        }
    }

    /**
     * Formats one part, usually a whole message, and passes the text to the result handler.
     */
    private void dumpPart(Part p)
        throws Exception
    {
        StringBuffer buf = new StringBuffer();
        dumpPart(buf, p);
        resultHandler.setStringData(buf);
    }

    /**
     * Writes the envelope when the part is a message, then its content type and content: text is
     * appended, multiparts and nested messages recurse, stream content is only counted, and any
     * other content type leaves just the type line.
     */
    private void dumpPart(StringBuffer buf, Part p)
        throws Exception
    {
        if (p instanceof Message)
            dumpEnvelope(buf, (Message)p);

        Object o = p.getContent();
        buf.append("CONTENT-TYPE: ").append(p.getContentType()).append('\n');
        if (o instanceof String) {
            buf.append("---------------------------\n");
            buf.append((String)o).append('\n');
            if (doCountBytes)
                readByteCount += ((String)o).length();
        } else if (o instanceof Multipart) {
            buf.append("Multipart\n");
            buf.append("---------------------------\n");
            Multipart mp = (Multipart)o;
            int count = mp.getCount();
            for (int i = 0; i < count; i++)
                dumpPart(buf, mp.getBodyPart(i));
        } else if (o instanceof Message) {
            buf.append("Nested Message\n");
            buf.append("---------------------------\n");
            dumpPart(buf, (Part)o);
        } else if (o instanceof InputStream) {
            buf.append("input stream (ignored)\n");
            buf.append("---------------------------\n");
            InputStream is = (InputStream)o;
            // The stream is read to its end only so that its bytes can be counted; its content
            // never reaches the output.
            while (is.read() != -1) {
                if (doCountBytes)
                    readByteCount++;
            }
        }
    }

    /**
     * When counting, the from, to and subject text is also printed into a PrintStream over a
     * counting sink that discards the data, and the bytes it received are added to readByteCount;
     * date, size, flags and X-Mailer are not counted.
     */
    private void dumpEnvelope(StringBuffer buf, Message m)
        throws Exception
    {
        PrintStream countOut = null;
        CountingOutputStream countOutputStream = null;

        if (doCountBytes) {
            countOutputStream = new CountingOutputStream(new NullOutputStream());
            countOut = new PrintStream(countOutputStream);
        }
        buf.append("Message envelope\n");
        buf.append("---------------------------\n");

        Address[] addressList;
        if ((addressList = m.getFrom()) != null) {
            for (Address anAddress : addressList) {
                buf.append("FROM: ").append(anAddress.toString()).append('\n');
                countPrint(countOut, anAddress.toString());
            }
        }
        if ((addressList = m.getRecipients(Message.RecipientType.TO)) != null) {
            for (Address anAddress : addressList) {
                buf.append("TO: ").append(anAddress.toString()).append('\n');
                countPrint(countOut, anAddress.toString());
            }
        }
        buf.append("SUBJECT: ").append(m.getSubject()).append('\n');
        // A null subject appears as null in the text and is counted as that four-letter word.
        countPrint(countOut, m.getSubject());
        Date d = m.getSentDate();
        buf.append("SendDate: ")
           .append(d != null ? d.toString() : "UNKNOWN")
           .append('\n');
        buf.append("Size: ").append(m.getSize());
        buf.append('\n');

        Flags flags = m.getFlags();
        StringBuffer sb = new StringBuffer();
        // The six known system flags are written under fixed names and any other system flag is
        // skipped; user flags follow, and all are separated by single spaces, for example SEEN
        // with the user flag urgent gives /Seen urgent.
        Flags.Flag[] sf = flags.getSystemFlags();
        boolean first = true;
        for (Flags.Flag f : sf) {
            String s;
            if (f == Flags.Flag.ANSWERED)
                s = "/Answered";
            else if (f == Flags.Flag.DELETED)
                s = "/Deleted";
            else if (f == Flags.Flag.DRAFT)
                s = "/Draft";
            else if (f == Flags.Flag.FLAGGED)
                s = "/Flagged";
            else if (f == Flags.Flag.RECENT)
                s = "/Recent";
            else if (f == Flags.Flag.SEEN)
                s = "/Seen";
            else
                continue;	// skip it
            if (first)
                first = false;
            else
                sb.append(' ');
            sb.append(s);
        }
        String[] uf = flags.getUserFlags();
        for (String anUf : uf) {
            if (first)
                first = false;
            else
                sb.append(' ');
            sb.append(anUf);
        }
        buf.append("FLAGS = ").append(sb.toString()).append('\n');
        String[] hdrs = m.getHeader("X-Mailer");
        if (hdrs != null) {
            // Only the first X-Mailer value is shown when the header occurs several times.
            buf.append("X-Mailer: ").append(hdrs[0]).append('\n');
        } else {
            buf.append("X-Mailer NOT available\n");
        }

        if (countOut != null) {
            // Flushing first pushes any output the PrintStream still buffers into the counter
            // before its count is read.
            countOut.flush();
            readByteCount += countOutputStream.getCount();
            buf.append('\n');
            countOut.close();
        }
    }

    /**
     * Does nothing when counting is off, which keeps the calls in dumpEnvelope free of their own
     * checks.
     */
    private void countPrint(PrintStream countOut, String str)
    {
        if (countOut != null)
            countOut.print(str);
    }


    /**
     * Hands the credentials given to the constructor to JavaMail whenever the session asks for a
     * password, for example for an SMTP login.
     */
    class MailAuthenticator extends Authenticator {

        public PasswordAuthentication getPasswordAuthentication()
        {
            return pwAuthentication;
        }
    }

}
