/* Base of the stand-in servers in this package (test and demo helpers, not the maker's code): listens on
 * 127.0.0.1 only, over TCP and optionally UDP on the same port, one daemon thread per TCP connection. */
package stubs.net;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public abstract class StubServer implements Closeable {
    private final ServerSocket tcp;
    private final DatagramSocket udp;

    protected StubServer(int port, boolean withUdp) throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        tcp = new ServerSocket(port, 50, lo);
        udp = withUdp ? new DatagramSocket(tcp.getLocalPort(), lo) : null;
        start(this::acceptLoop);
        if (udp != null) start(this::udpLoop);
    }

    public int getPort() {
        return tcp.getLocalPort();
    }

    /** Serves one TCP connection; the socket is closed afterwards. */
    protected abstract void serve(Socket socket) throws IOException;

    /** The reply to one datagram, or null for none. */
    protected byte[] answer(byte[] data, int length) {
        return null;
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket s = tcp.accept();
                start(() -> {
                    try (s) {
                        serve(s);
                    } catch (IOException e) {
                        // the client went away
                    }
                });
            }
        } catch (IOException closed) {
            // close() ends the loop
        }
    }

    private void udpLoop() {
        byte[] buf = new byte[65507];
        try {
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                byte[] reply = answer(buf, p.getLength());
                if (reply != null) udp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            }
        } catch (IOException closed) {
            // close() ends the loop
        }
    }

    private static void start(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    /** Keeps a server started from a main running until the process is killed. */
    protected static void runForever(StubServer server, String what) throws InterruptedException {
        System.out.println(what + " listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    public void close() throws IOException {
        tcp.close();
        if (udp != null) udp.close();
    }
}
