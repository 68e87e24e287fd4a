/*
 * One embedded ActiveMQ broker, without persistence or JMX, serves every test in the class; its
 * TCP connector listens on 127.0.0.1. Each scenario starts with a bind task that goes through
 * ActiveMQ's JNDI context factory to the broker's URI and names a topic.
 */
package com.brinoro.task.tasks.j2ee.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinoro.task.tasks.ScenarioRun;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Bind, subscribe, publish and receive, unbind against an embedded ActiveMQ broker on 127.0.0.1. */
public class JMSTasksTest {

    private static final String P = "com.brinoro.task.tasks.j2ee.jms.";
    private static final String ICF = "org.apache.activemq.jndi.ActiveMQInitialContextFactory";
    private static BrokerService broker;
    private static java.net.URI uri;

    @BeforeClass
    public static void startBroker() throws Exception {
        broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        // Port 0 lets the system pick a port. The connect URI is read after start, once the real
        // port is known.
        TransportConnector connector = broker.addConnector("tcp://127.0.0.1:0");
        broker.start();
        uri = connector.getConnectUri();
    }

    @AfterClass
    public static void stopBroker() throws Exception {
        broker.stop();
    }

    /**
     * Starts a scenario with the bind task for the given topic; callers chain further tasks on it.
     */
    private ScenarioRun bind(String topic) {
        return new ScenarioRun().task(P + "JMSBindTask", "ICFPath", ICF, "ProviderURL", uri.toString(),
                "TCF", "TopicConnectionFactory", "TopicName", topic);
    }

    @Test
    public void bindSubscribePublishReceiveUnbind() throws Exception {
        // The "dynamicTopics/" prefix makes ActiveMQ's JNDI context create the topic on lookup.
        // The one-second sleep gives the subscriber time to receive "hello" before the unbind.
        ScenarioRun run = bind("dynamicTopics/news")
                .task(P + "JMSSubscribeTask")
                .task(P + "JMSPublishTask", "Message", "hello")
                .task("com.brinoro.task.tasks.basic.SleepTask", "sleepTime", "1000")
                .task(P + "JMSUnbindTask")
                .run();
        for (int i = 0; i < 5; i++) {
            assertEquals(ScenarioRun.log(), 1, run.status(i));
        }
        assertTrue(ScenarioRun.log(), ScenarioRun.log().contains("Received :hello " + ICF + " 1"));
    }

    @Test
    public void unknownTopicFails() throws Exception {
        // A topic name without that prefix is not found, so the bind fails and the publish after
        // it fails too.
        ScenarioRun run = bind("noSuchTopic").task(P + "JMSPublishTask", "Message", "lost").run();
        assertEquals(3, run.status(0));
        assertEquals(3, run.status(1));
    }
}
