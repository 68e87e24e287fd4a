/*
 * Closes the TopicSession and TopicConnection that the bind task left in the runtime under Session
 * and TopicConnection, and fails with TaskExecuteException if either is absent.
 */
package com.brinoro.task.tasks.j2ee.jms;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

/**
 * The JMSUnbindTask unbinds the connection from the JMS server (closes the session).
 */
public final class JMSUnbindTask implements Task {
	
	public JMSUnbindTask() {
	}

	/** Executes the task. */
	public void execute(TaskRuntime runtime,TaskResultHandler resultHandler) throws TaskExecuteException {
		javax.jms.TopicConnection tc;
		javax.jms.TopicSession session;

		tc = (javax.jms.TopicConnection) runtime.getAttribute("TopicConnection");
		
		if(tc == null) {
			throw new TaskExecuteException("Already disconnected from JMS-server");
		}
		
		session = (javax.jms.TopicSession) runtime.getAttribute("Session");
		if (session == null) {
			throw new TaskExecuteException("No session specified on JMS-server");
		}

		// The session is closed before its connection; under JMS, closing a session also closes
		// its publishers and subscribers, so listeners stop receiving.
		try {
			session.close();
			tc.close();
		} catch (Exception e) {
			throw new TaskExecuteException("JMSUnbindTask",e);
		}
		
	}
}
