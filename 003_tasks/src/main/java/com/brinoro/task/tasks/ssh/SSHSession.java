package com.brinoro.task.tasks.ssh;

import com.ideit.util.StringUtil;
import com.brinoro.task.api.Cleanable;
import com.brinoro.task.api.TaskLog;
import com.trilead.ssh2.ChannelCondition;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.InteractiveCallback;
import com.trilead.ssh2.SCPClient;
import com.trilead.ssh2.Session;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * The session implementation used by the SSH task plugins. A session contains the connection to the ssh client as well
 * as some utility methods for interacting with the SSH server.
 */
final class SSHSession
        implements com.brinoro.task.api.Cleanable {
    private static final int MAX_BUF_SIZE = 32768;
    /**
     * Either flag means the shell has output ready; used by both shell read loops.
     */
    private static final int COND_DATA = ChannelCondition.STDOUT_DATA | ChannelCondition.STDERR_DATA;

    //~ Instance fields --------------------------------------------------------

    /**
     * The connection instance. Null if not connected
     */
    private Connection conn;
    private TaskLog taskLog;
    private Session sshShellSession;

    //~ Constructors -----------------------------------------------------------

    SSHSession(TaskLog taskLog) {
        this.taskLog = taskLog;
    }

    //~ Methods ----------------------------------------------------------------

    /**
     * Connect to new SSH server
     *
     * @param hostname host to connect to
     * @param port     port to connect to
     * @param username user to authenticate as
     * @param password password of the user
     * @throws IOException when handshake, authentication connection, etc. fails
     */

    void connect(String hostname, int port, String username, String password) throws IOException {
        // 10000 and 20000 are the log levels this class passes to TaskLog; connect and scp steps
        // use 10000, per-line reads and close use 20000.
        taskLog.log(TaskLog.LOG_DEBUG, "Connect to: {0}:{1}", new Object[]{hostname, port});
        conn = new Connection(hostname, port);
        // Authentication must follow the handshake, since the auth-method queries in authenticate
        // run on the connected transport.
        conn.connect();
        authenticate(username, password);
    }

    /* (non-Javadoc)
     * @see com.brinoro.task.api.Cleanable#cleanUp(com.brinoro.task.api.TaskLog)
     */
    public void cleanUp(TaskLog log) {
        close(log);
    }

    /**
     * Initialize SSH shell session.
     *
     * @throws IOException if the shell session can't be opened
     */
    void initShellSession() throws IOException {
        // The shell is opened once per connection and reused, so text written by one task is still
        // in the same shell for the next.
        if (sshShellSession == null) {
            sshShellSession = conn.openSession();
            // A dumb PTY is requested before startShell; the order matters because the terminal
            // must exist when the shell starts.
            sshShellSession.requestDumbPTY();
            sshShellSession.startShell();
        }
    }

    /**
     * Send input to the SSH shell
     *
     * @param s Text to send
     * @throws IOException if writing fails
     */
    void writeShell(String s) throws IOException {
        // Escape sequences in the task text are converted before sending, so typed escapes reach
        // the shell as control characters.
        String unescaped = StringUtil.convertEscape(s);
        OutputStream stdin = sshShellSession.getStdin();
        // ISO-8859-1 maps each char below 256 to one byte; chars above that become '?' instead of
        // multi-byte sequences.
        stdin.write(unescaped.getBytes("ISO-8859-1"));
        stdin.flush();
    }

    /**
     * Read text from the SSH shell until a string is read or the timeout is reached.
     * If no string is given, the currently available output is read.
     */
    StringBuffer readShell(String waitForStr, int readTimeout) throws IOException {
        StringBuffer sb;
        if ((waitForStr != null) && (waitForStr.length() > 0)) {
            sb = read(waitForStr, readTimeout);
        } else {
            // Read current output
            InputStream stdout = sshShellSession.getStdout();
            InputStream stderr = sshShellSession.getStderr();
            sb = new StringBuffer();
            boolean stdoutdata = false;
            // Loops until stdout has data; stderr bytes are dropped one at a time so they cannot
            // block the wait. On timeout or EOF neither flag is set and the loop ends, so only
            // what stdout has buffered is read.
            while (!stdoutdata) {
                int cond = sshShellSession.waitForCondition(COND_DATA, readTimeout);
                if ((cond & ChannelCondition.STDOUT_DATA) != 0) {
                    // If there is data to be read in stdout buffer, just break out of loop
                    // and read it.
                    stdoutdata = true;
                } else if ((cond & ChannelCondition.STDERR_DATA) != 0) {
                    // If there is error data then discard it.
                    stderr.skip(1);
                } else {
                    // Timeout or end of stream: no more output is coming now.
                    break;
                }
            }
            // Reads only what is buffered now; output arriving later is left for the next read.
            while (stdout.available() > 0) {
                sb.append((char) stdout.read());
            }
        }
        // Discard any error data
        InputStream stderr = sshShellSession.getStderr();
        int available;
        // Stderr is drained after every read so leftover error output cannot satisfy a later wait.
        while ((available = stderr.available()) > 0) {
            stderr.skip(available);
        }

        return sb;
    }

    /**
     * Close the SSH session
     *
     * @param log to write messages to
     */
    void close(TaskLog log) {
        // Guarded by conn, so a second close or a close before connect does nothing.
        if (conn != null) {
            conn.close();
            conn = null;
            try {
                // Errors closing the shell are ignored; it may be null if no shell task ever ran.
                sshShellSession.close();
            } catch (Exception e) {
            }
            sshShellSession = null;
            log.log(TaskLog.LOG_INFO, "closed SSH session");
        }
    }

    /**
     * Copy a remote file to a local directory.
     *
     * @param remoteFile path to fetch.
     * @param localTargetDirectory local target directory. Use '.' for the current directory.
     * @throws IOException any io error.
     */
    void scpGet(String remoteFile, String localTargetDirectory) throws IOException {
        taskLog.log(TaskLog.LOG_DEBUG, "Get remote file: {0} to local dir:{1}", new Object[]{remoteFile, localTargetDirectory});
        SCPClient scp = new SCPClient(conn);
        scp.get(remoteFile, localTargetDirectory);
    }

    /**
     * Copy a local file to a remote directory.
     *
     * @param localFile the file to copy.
     * @param remoteTargetDirectory remote target directory. Use '.' for current directory.
     * @param mode permissions for the new file.
     * @throws IOException any io exception.
     */
    void scpPut(String localFile, String remoteTargetDirectory, String mode) throws IOException {
        taskLog.log(TaskLog.LOG_DEBUG, "Put local file: {0} to remote dir:{1}", new Object[]{localFile, remoteTargetDirectory});
        SCPClient scp = new SCPClient(conn);
        scp.put(localFile, remoteTargetDirectory, mode);
    }

    /**
     * Execute the specified command
     *
     * @param cmd
     *            to execute
     * @param timeout
     *            in milliseconds
     * @param buf
     *            containing the messages from standard out and error out when
     *            the process exit.
     * @return exit status of the command, or -1 if none was reported
     * @throws IOException
     *             on IO, Protocol error or timeout.
     */
    int execCommand(String cmd, long timeout, StringBuffer buf)
            throws IOException {
        InputStream stdout = null;
        InputStream stderr = null;
        Session sshSession = null;
        // Stays -1 when the server reports no exit status, for example when the session ends by
        // signal or timeout.
        int rc = (-1);
        ByteArrayOutputStream stdOutBytes = new ByteArrayOutputStream();
        try {
            sshSession = conn.openSession();
            taskLog.log(TaskLog.LOG_DEBUG, "Execute cmd: {0}", cmd);
            sshSession.execCommand(cmd);
            stdout = sshSession.getStdout();
            stderr = sshSession.getStderr();
            // Keeps looping while either stream still has buffered bytes, and only blocks in
            // waitForCondition when both are empty.
            while (stdout.available() != 0 || stderr.available() != 0
                    || waitForCondition(sshSession, timeout)) {
                byte[] buffer = new byte[8192];
                while (stdout.available() > 0) {
                    int len = stdout.read(buffer);
                    if (len > 0) {
                        stdOutBytes.write(buffer, 0, len);
                    }
                }
                while (stderr.available() > 0) {
                    int len = stderr.read(buffer);
                    if (len > 0) {
                        // Stderr goes into the same buffer as stdout, so the caller sees both
                        // outputs mixed in one text.
                        stdOutBytes.write(buffer, 0, len);
                    }
                }
            }
            // Servers send the exit status after EOF, so it is awaited (or the close) before it is read.
            sshSession.waitForCondition(ChannelCondition.EXIT_STATUS | ChannelCondition.CLOSED, timeout);
        } finally {
            if (sshSession != null) {
                // The exit status is read before close because it is unavailable afterwards; on a
                // timeout exception it may still be null.
                Integer code = sshSession.getExitStatus();
                if (code != null) {
                    rc = code.intValue();
                }
                sshSession.close();
            }
        }
        // Re-reading line by line turns CRLF or CR endings into '\n' and always ends the text with
        // a newline; the platform charset decodes the bytes.
        BufferedReader rdr = new java.io.BufferedReader(
                new java.io.InputStreamReader(
                        new java.io.ByteArrayInputStream(stdOutBytes.toByteArray())));
        for (String line = rdr.readLine(); line != null; line = rdr.readLine()) {
            buf.append(line).append('\n');
        }
        return rc;
    }

    /**
     * Waits for output or the end of the command. Returns false when the command has
     * ended and no more output is pending.
     */
    private boolean waitForCondition(
            Session sshSession, long timeout) throws IOException {
        int conditions = sshSession.waitForCondition(ChannelCondition.STDOUT_DATA
                | ChannelCondition.STDERR_DATA
                | ChannelCondition.EOF
                | ChannelCondition.EXIT_SIGNAL, timeout);
        // A timeout ends the command read with an exception rather than returning partial output.
        if ((conditions & ChannelCondition.TIMEOUT) != 0) {
            throw new IOException(
                    "Timeout while waiting for data from peer.");
        }
        // Anything of interest happened?
        if ((conditions & ChannelCondition.EOF) != 0) {
            // EOF or exit alone ends the loop only when no data flag is set, so output that
            // arrives together with EOF is still read.
            if ((conditions
                    & (ChannelCondition.STDOUT_DATA | ChannelCondition.STDERR_DATA)) == 0) {
                return false;
            }
        }
        if ((conditions & (ChannelCondition.EXIT_SIGNAL)) != 0) {
            if ((conditions
                    & (ChannelCondition.STDOUT_DATA | ChannelCondition.STDERR_DATA)) == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Basically a char-by-char input reader.
     */
    private StringBuffer read(String waitForStr, int readTimeout)
            throws IOException {
        InputStream stdout = sshShellSession.getStdout();
        InputStream stderr = sshShellSession.getStderr();
        StringBuffer sb = new StringBuffer();
        StringBuilder lineBuf = new StringBuilder();
        // The search window is 20 times the wait string length; for "$ " that is 40 chars, trimmed
        // to the last 20 once full. Keeping at least half a window means a match spanning a trim
        // is not lost.
        int maxTmpSize = 20 * waitForStr.length();
        int bulkSize = maxTmpSize / 2;
        StringBuilder tmpBuff = new StringBuilder();
        int count = 0;
        // Stops after MAX_BUF_SIZE characters even if the string was never seen, returning what
        // was read without error.
        while (count < MAX_BUF_SIZE && tmpBuff.indexOf(waitForStr) == -1) {
            count++;
            boolean stdoutdata = false;
            while (!stdoutdata) {
                int cond = sshShellSession.waitForCondition(COND_DATA, readTimeout);
                if ((cond & ChannelCondition.STDOUT_DATA) != 0) {
                    // If there is data to be read in stdout buffer, just break out of loop
                    // and read it.
                    stdoutdata = true;
                } else if ((cond & ChannelCondition.STDERR_DATA) != 0) {
                    // If there is error data then discard it.
                    stderr.skip(1);
                } else {
                    // If there was not stderr or stdout data and it did not break out of the
                    // loop above then a timeout happened
                    throw new IOException("timeout waiting for '" + waitForStr
                            + "'");
                }
            }
            // Reads one byte as a char; non-ASCII multi-byte text is split into separate chars.
            char c = (char) stdout.read();
            // Chars that are neither whitespace nor defined Unicode are dropped from every buffer,
            // but still count toward the limit.
            if (Character.isWhitespace(c) || Character.isDefined(c)) {
                lineBuf.append(c);
                sb.append(c);
                tmpBuff.append(c);
                if (c == '\n') {
                    taskLog.log(TaskLog.LOG_INFO, "Read line ''{0}''", lineBuf);
                    lineBuf = new StringBuilder();
                }
                if (tmpBuff.length() >= maxTmpSize) {
                    tmpBuff = new StringBuilder(tmpBuff.substring(bulkSize));
                }
            }
        }

        if (lineBuf.length() > 0) {
            taskLog.log(TaskLog.LOG_INFO, "Read line ''{0}''", lineBuf);
        }

        // An empty result means every byte read was dropped or nothing arrived, which is reported
        // as a closed connection.
        if (sb.length() <= 0) {
            throw new IOException("Nothing to be read. Connection closed?");
        }
        return sb;
    }

    private void authenticate(String username, String password)
            throws IOException {
        // Password auth is preferred; keyboard-interactive is only tried when the server does not
        // offer password.
        if (conn
                .isAuthMethodAvailable(username, "password")) {
            taskLog.log(TaskLog.LOG_DEBUG, "Authenticating using password");
            if (conn.authenticateWithPassword(username, password) == false) {
                throw new IOException("password authentication failed");
            }
        } else if (conn.isAuthMethodAvailable(username, "keyboard-interactive")) {
            taskLog.log(TaskLog.LOG_DEBUG, "Authenticating using keyboard-interactive");
            if (conn.authenticateWithKeyboardInteractive(username,
                    new KbInteractiveLogic(password)) == false) {
                throw new IOException("keyboard-interactive authentication failed");
            }
        } else {
            throw new IOException(
                    "No supported authentication methods available.");
        }
    }

    /**
     * Answers every keyboard-interactive prompt with the same password, whatever the prompt says.
     */
    class KbInteractiveLogic
            implements InteractiveCallback {
        String password;

        public KbInteractiveLogic(String password) {
            this.password = password;
        }

        public String[] replyToChallenge(
                String name, String instruction, int numPrompts, String[] prompt, boolean[] echo)
                throws IOException {
            // numPrompts may be 0, giving an empty reply array.
            String[] result = new String[numPrompts];

            for (int i = 0; i < numPrompts; i++) {
                // XXX - We could be fancier and try to match prompt[i] to
                // password, other etc., but for now just return password to
                // all prompts
                result[i] = password;
            }

            return result;
        }
    } // End class KbInteractiveLogic
}
