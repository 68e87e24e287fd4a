package com.brinoro.task.tasks.j2ee.jms;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.util.NoSuchElementException;

/**
 * The JMSPublishTask takes the topicname of a JMS server to which it is to publish.
 */
public final class JMSPublishTask implements Task {
	
	// Attributes that have property setters / getters
	private String message;

	/** Executes the task. */
	public void execute(TaskRuntime runtime,TaskResultHandler resultHandler) throws TaskExecuteException {

		// Get publish count for test
		Integer publishCount = (Integer) runtime.getAttribute("PublishCount");
		// The count starts at 1 on the first publish and goes up by one on each later run, kept as
		// a runtime attribute.
		if (publishCount != null)
			publishCount = publishCount.intValue() + 1;
		else
			publishCount = 1;

		runtime.setAttribute("PublishCount", publishCount);

		javax.jms.TopicConnection tc;
		javax.jms.TopicSession session;
		javax.jms.Topic topic;
		String icfPath;
		javax.jms.TopicPublisher tp;
		javax.jms.TextMessage textmsg;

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
		session = (javax.jms.TopicSession) runtime.getAttribute("Session");
		if (session == null) {
			throw new TaskExecuteException("No session specified!");
		}

		// ICFPath is not checked, so a missing value appears as the text "null" in the message.
		icfPath = (String) runtime.getAttribute("ICFPath");

		// Create publisher and publish.
		try {
			// A new publisher is made on each run and closed after one message.
			tp = session.createPublisher(topic);

			textmsg = session.createTextMessage();
			// Example: message "Test of JMS-server", ICFPath "x" and count 3 give "Test of
			// JMS-server x 3".
			textmsg.setText(message + " " + icfPath + " " + publishCount);
			tp.publish(textmsg);
			runtime.log(TaskLog.LOG_INFO,
					"Message published: {0}", textmsg.getText());
			// If publish throws, this close is skipped and the publisher stays open.
			tp.close();
		} catch (NoSuchElementException nse) {
			// The cause is only joined into the text here, unlike the general catch below, which
			// keeps it as the cause.
			throw new TaskExecuteException("JMSPublishTask failed!" + nse);
		} catch (Exception ex) {
			throw new TaskExecuteException("JMSPublishTask failed!", ex);
		}

	}
	
	/** Setter/getter for Message property */
	public void setMessage(String message) {
		this.message = message;
	}
	public String getMessage() {
		return message;
	}	
}
