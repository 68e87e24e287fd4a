/*
 * Builds an RMI registry and a remote Greeter on a free loopback port, both served only on
 * 127.0.0.1. A scenario then connects to the registry, invokes hello and disconnects, and a
 * further connect to an unbound name must fail. Both objects are unexported at the end whatever
 * the result.
 */
package com.brinoro.task.tasks.j2ee.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinoro.task.tasks.ScenarioRun;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

import org.junit.Test;

/** Connect, invoke and disconnect against a registry and remote object made here on 127.0.0.1. */
public class RMITasksTest {

    /**
     * Must be public, extend Remote and declare RemoteException for an implementation to be
     * exported.
     */
    public interface Greeter extends Remote {
        String hello() throws RemoteException;
    }

    @Test
    public void connectInvokeDisconnect() throws Exception {
        // Set before exporting so that stubs point clients at 127.0.0.1.
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        InetAddress local = InetAddress.getByName("127.0.0.1");
        // Both the registry and the exported object use this factory, so they accept connections
        // only on the loopback address.
        RMIServerSocketFactory ssf = port -> new ServerSocket(port, 0, local);
        int port;
        // The socket only finds a free port and is closed before the registry binds it.
        try (ServerSocket s = new ServerSocket(0, 0, local)) {
            port = s.getLocalPort();
        }
        Registry registry = LocateRegistry.createRegistry(port, null, ssf);
        Greeter greeter = () -> "hello from RMI";
        // Port 0 lets the object listen on any free port; the null client factory means default
        // sockets.
        registry.bind("greeter", UnicastRemoteObject.exportObject(greeter, 0, null, ssf));
        try {
            String p = "com.brinoro.task.tasks.j2ee.rmi.";
            ScenarioRun run = new ScenarioRun()
                    .task(p + "RMIConnectTask", "RmiHost", "127.0.0.1", "RmiPort", String.valueOf(port),
                            "ObjectName", "greeter")
                    .task(p + "RMIInvokeTask", "MethodName", "hello", "IsVerbose", "true")
                    .task(p + "RMIDisconnectTask")
                    .task(p + "RMIConnectTask", "RmiHost", "127.0.0.1", "RmiPort", String.valueOf(port),
                            "ObjectName", "nosuch")
                    .run();
            for (int i = 0; i < 3; i++) {
                assertEquals(ScenarioRun.log(), 1, run.status(i));
            }
            // The verbose invoke writes the returned string to the log.
            assertTrue(ScenarioRun.log().contains("RMI invoke: result=hello from RMI"));
            assertEquals(3, run.status(3));
        } finally {
            // true unexports even while calls are in progress.
            UnicastRemoteObject.unexportObject(greeter, true);
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }
}
