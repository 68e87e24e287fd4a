/*
 * Subscribes to the topic opened by the bind task and logs each text message that the provider
 * delivers. execute reads the shared TopicConnection, Topic and Session attributes from the
 * runtime, creates a subscriber on that session and registers this object as its listener. The
 * provider then calls onMessage asynchronously, which logs through the runtime kept in a field by
 * the most recent execute call.
 */
package com.brinoro.task.tasks.j2ee.jms;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.util.NoSuchElementException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

/**
 * The JMSSubscribeTask takes the topicname of a JMS server from which it is to receive messages.
 */
public class JMSSubscribeTask implements Task, MessageListener {

	TaskRuntime runtime;

	public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
			throws TaskExecuteException {
		this.runtime = runtime;
		// Get subscribe count for test
		Integer subscribeCount = (Integer) runtime
				.getAttribute("SubscribeCount");
		// Counts calls to execute in this runtime: a missing attribute gives 1, and a stored 3
		// becomes 4. The count is updated before the connection checks, so runs that fail are
		// counted too.
		if (subscribeCount != null)
			subscribeCount = subscribeCount.intValue() + 1;
		else
			subscribeCount = 1;

		runtime.setAttribute("SubscribeCount", subscribeCount);

		TopicConnection tc;
		TopicSession session;
		Topic topic;
		TopicSubscriber sub;

		// Get the topicconnection
		tc = (javax.jms.TopicConnection) runtime.getAttribute("TopicConnection");
		if (tc == null) {
			throw new TaskExecuteException("Not connected to JMS-server!");
		}

		// Get topic.
		topic = (javax.jms.Topic) runtime.getAttribute("Topic");
		if (topic == null) {
			throw new TaskExecuteException("No topic specified!");
		}

		// Get session
		session = (TopicSession) runtime.getAttribute("Session");
		if (session == null) {
			throw new TaskExecuteException("No session specified!");
		}

		try {
			// Create subscriber and subscribe.
			sub = session.createSubscriber(topic);
			// The subscriber is neither kept nor closed here; it keeps delivering until its
			// session is closed, as the unbind task does.
			sub.setMessageListener(this);
		} catch (NoSuchElementException nse) {
			throw new TaskExecuteException("JMSSubscribeTask failed!" + nse);
		} catch (Exception ex) {
			throw new TaskExecuteException("JMSSubscribeTask", ex);
		}

	}

	public void onMessage(Message msg) {
		TextMessage textmsg;
		try {
			textmsg = (TextMessage) msg;
			runtime.log(TaskLog.LOG_INFO,
					"Received :{0}", textmsg.getText());
		} catch (JMSException e) {
			// onMessage cannot throw checked exceptions, so a failing getText is only printed.
			e.printStackTrace();
		}
	}
}
