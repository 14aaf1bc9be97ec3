/*
 * Tests the buffering manager end to end. Messages go through the manager's producer to a group,
 * the collector delivers them to the RecordingConsumer instances configured for that group, and
 * the test reads their records from the shared static list. The first test also checks that a
 * message sent while the collector is stopped waits and is delivered after a restart with three
 * threads. The second test counts the connections the producer opens and checks that shutdown
 * closes them. awaitReceived clears the shared list after each check, so every assertion sees only
 * new deliveries.
 */
package com.ralbevex.cs.core.buffering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralbevex.cs.core.buffering.jms.JmsBufferingManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.jms.Connection;
import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;

import org.junit.Test;

/**
 * BufferingConfig.xml among the test resources defines the manager on an embedded, non-persistent
 * ActiveMQ broker (vm:// transport, no network port).
 */
public class BufferingTest {
	/**
	 * Builds a text message for the given group with the "kind" property set to "news", which
	 * RecordingConsumer copies into each record.
	 */
	private static void send(IBufferingManager manager, String group, String text) throws BufferingException {
		IMessageProducer producer = manager.getMessageProducer();
		ITextMessage msg = producer.newTextMessage(group);
		msg.setTextContent(text);
		msg.setStringProperty("kind", "news");
		producer.sendMessage(msg);
	}

	/**
	 * Polls up to 200 times at 25 ms, about 5 s, until count records have arrived. It then waits
	 * 100 ms more so that surplus deliveries appear in the result. Sorting removes the dependence
	 * on thread scheduling, and clearing under the list's lock leaves it empty for the next check.
	 */
	private static List<String> awaitReceived(int count) throws InterruptedException {
		for (int i = 0; i < 200 && RecordingConsumer.received.size() < count; i++) {
			Thread.sleep(25);
		}
		Thread.sleep(100);
		synchronized (RecordingConsumer.received) {
			List<String> sorted = new ArrayList<String>(RecordingConsumer.received);
			Collections.sort(sorted);
			RecordingConsumer.received.clear();
			return sorted;
		}
	}

	@Test
	public void messagesReachTheirGroupsConsumersWithOneThreadOrSeveral() throws Exception {
		IBufferingManager manager = new BufferingFactory().getBufferingManager();
		manager.getMessageCollector().start();
		send(manager, "a", "first");
		// Group "a" is expected to have two consumers, a1 and a2, and each records the same
		// message.
		assertEquals(Arrays.asList("a1:first:news", "a2:first:news"), awaitReceived(2));
		send(manager, "b", "second");
		assertEquals(Arrays.asList("b1:second:news"), awaitReceived(1));

		// After shutdown, a message sent to "b" must not be delivered within 300 ms.
		manager.shutdown();
		send(manager, "b", "while stopped");
		Thread.sleep(300);
		assertEquals(0, RecordingConsumer.received.size());

		((JmsBufferingManager) manager).setThreadsNumber(3);
		// After the restart the five new messages reach both "a" consumers, giving 10 records, and
		// the earlier message reaches b1 once, for 11 in all. Once sorted, the "b1:" record comes
		// last because 'b' sorts after 'a'.
		manager.getMessageCollector().start();
		for (int i = 0; i < 5; i++) {
			send(manager, "a", "m" + i);
		}
		List<String> received = awaitReceived(11);
		assertEquals(11, received.size());
		assertEquals("b1:while stopped:news", received.get(received.size() - 1));
		manager.shutdown();
	}

	@Test
	public void producerAndShutdownLeaveNoSessionOrConnectionOpen() throws Exception {
		final List<ActiveMQConnection> opened = new ArrayList<ActiveMQConnection>();
		JmsBufferingManager manager = new JmsBufferingManager();
		manager.setJmsConnectionFactory(new ActiveMQConnectionFactory("vm://released?broker.persistent=false&broker.useJmx=false") {
			@Override
			public Connection createConnection() throws JMSException {
				ActiveMQConnection connection = (ActiveMQConnection) super.createConnection();
				opened.add(connection);
				return connection;
			}
		});
		manager.setJmsDestination(new ActiveMQQueue("released"));
		for (int i = 0; i < 3; i++) {
			send(manager, "a", "m" + i);
		}
		// Three sends share one connection and leave no session open on it.
		assertEquals(1, opened.size());
		assertEquals(0, opened.get(0).getConnectionStats().getSessions().length);
		manager.shutdown();
		assertTrue(opened.get(0).isClosed());
	}
}
