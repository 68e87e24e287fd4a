/*
 * Stand-in telnet server for the telnet tasks and their tests, since no served package gives one:
 * it listens on 127.0.0.1, asks for login and password ("login: ", "Password: "), then runs each
 * line it is sent through the OS shell (sh -c, or cmd /c on Windows) and answers with the output
 * and a "$ " prompt; "exit" or "logout" ends the session. Telnet option requests are refused.
 * Start it on its own with: java stubs.telnet.TelnetStubServer [port [user [password]]]
 * (defaults 2323 user secret).
 */
package stubs.telnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TelnetStubServer implements Runnable {

    private static final int IAC = 255, SB = 250, SE = 240, WILL = 251, WONT = 252, DO = 253, DONT = 254;

    private final ServerSocket server;
    private final String user;
    private final String password;

    /** Starts serving on the given port of 127.0.0.1 (0 for any free port). */
    public TelnetStubServer(int port, String user, String password) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.user = user;
        this.password = password;
        Thread t = new Thread(this, "telnet-stub");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                new Thread(() -> serve(s), "telnet-stub-session").start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            boolean loggedIn = false;
            for (int tries = 0; tries < 3 && !loggedIn; tries++) {
                send(out, "login: ");
                String u = readLine(in, out);
                send(out, "Password: ");
                String p = readLine(in, out);
                if (u == null || p == null) {
                    return;
                }
                loggedIn = u.equals(user) && p.equals(password);
                send(out, loggedIn ? "Welcome " + u + "\r\n" : "\r\nLogin incorrect\r\n");
            }
            if (!loggedIn) {
                return;
            }
            for (;;) {
                send(out, "$ ");
                String cmd = readLine(in, out);
                if (cmd == null || cmd.trim().equals("exit") || cmd.trim().equals("logout")) {
                    return;
                }
                if (cmd.trim().length() > 0) {
                    send(out, runCommand(cmd).replace("\n", "\r\n"));
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client went away; the session ends
        }
    }

    private static String runCommand(String cmd) throws IOException, InterruptedException {
        boolean windows = System.getProperty("os.name").startsWith("Windows");
        Process p = new ProcessBuilder(windows ? "cmd" : "sh", windows ? "/c" : "-c", cmd)
                .redirectErrorStream(true).start();
        p.getOutputStream().close();
        String output = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return output;
    }

    private static void send(OutputStream out, String text) throws IOException {
        out.write(text.getBytes());
        out.flush();
    }

    /**
     * One line up to LF, without CR and NUL; telnet commands in between are taken out and option
     * requests refused. Null at end of stream.
     */
    private static String readLine(InputStream in, OutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int b = in.read(); b >= 0; b = in.read()) {
            if (b == IAC) {
                int cmd = in.read();
                if (cmd == DO || cmd == WILL) {
                    // Every DO and WILL gets WONT or DONT, and no option is ever offered, so the
                    // client keeps echoing locally and shows the password as typed. A usual telnet
                    // server offers WILL ECHO so the password is hidden.
                    out.write(new byte[]{(byte) IAC, (byte) (cmd == DO ? WONT : DONT), (byte) in.read()});
                    out.flush();
                } else if (cmd == DONT || cmd == WONT) {
                    in.read();
                } else if (cmd == SB) {
                    for (int prev = 0, c = in.read(); c >= 0 && !(prev == IAC && c == SE); prev = c, c = in.read()) {
                    }
                } else if (cmd == IAC) {
                    sb.append((char) IAC);
                }
                continue;
            }
            if (b == '\n') {
                return sb.toString();
            }
            if (b != '\r' && b != 0) {
                sb.append((char) b);
            }
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        TelnetStubServer s = new TelnetStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 2323,
                args.length > 1 ? args[1] : "user", args.length > 2 ? args[2] : "secret");
        System.out.println("Telnet stub server on 127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }
}
