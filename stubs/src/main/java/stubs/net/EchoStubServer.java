/* Stand-in echo server (RFC 862) for the echo task's tests and manual runs, since no served package gives
 * one: sends back every byte received over TCP and every datagram received over UDP, on 127.0.0.1.
 * Run: java stubs.net.EchoStubServer [port]   (default 7, which needs root). */
package stubs.net;

import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

public class EchoStubServer extends StubServer {

    public EchoStubServer(int port) throws IOException {
        super(port, true);
    }

    protected void serve(Socket socket) throws IOException {
        socket.getInputStream().transferTo(socket.getOutputStream());
    }

    protected byte[] answer(byte[] data, int length) {
        return Arrays.copyOf(data, length);
    }

    public static void main(String[] args) throws Exception {
        runForever(new EchoStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 7), "Echo (TCP and UDP)");
    }
}
