/* Stand-in time server (RFC 868) for the time task's tests and manual runs, since no served package gives
 * one: answers each TCP connection and each UDP datagram with the current time as 32-bit seconds since
 * 1900-01-01 00:00 UTC, on 127.0.0.1.
 * Run: java stubs.net.TimeStubServer [port]   (default 37, which needs root). */
package stubs.net;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;

public class TimeStubServer extends StubServer {
    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    public TimeStubServer(int port) throws IOException {
        super(port, true);
    }

    private static byte[] now() {
        long seconds = System.currentTimeMillis() / 1000 + SECONDS_1900_TO_1970;
        return ByteBuffer.allocate(4).putInt((int) seconds).array();
    }

    protected void serve(Socket socket) throws IOException {
        socket.getOutputStream().write(now());
    }

    protected byte[] answer(byte[] data, int length) {
        return now();
    }

    public static void main(String[] args) throws Exception {
        runForever(new TimeStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 37), "Time (TCP and UDP)");
    }
}
