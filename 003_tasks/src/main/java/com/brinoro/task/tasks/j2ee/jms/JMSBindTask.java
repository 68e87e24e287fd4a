package com.brinoro.task.tasks.j2ee.jms;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

/**
 * The JMSBindTask takes the server, port, InitialConnectionFactoryPath, 
 * TCFName, and TopicName of a JMS server to which it is to bind.
 */
public final class JMSBindTask implements Task {
	
	// Attributes that have property setters / getters
	private String host;
	private Integer port;
	private String icfPath;
    private String providerURL;
	private String tcfName;
	private String topicName;
	
	/** Executes the task. */
	public void execute(TaskRuntime runtime,TaskResultHandler resultHandler) throws TaskExecuteException {
		// perform basic checks of input parameters
		if ((host == null) || (port == null) || (tcfName == null) || (topicName == null)) {
			throw new TaskExecuteException("JMSBindTask: One of Host, Port, TopicConnectionFactory or Topic is null");
		}
		try {
		
			javax.naming.Context ic;
			javax.jms.TopicConnectionFactory tcf;
			javax.jms.TopicConnection tc;
			javax.jms.TopicSession session;
			javax.jms.Topic topic;
			java.util.Hashtable<String,String> env;
		 
			// Set the environment variables.
			env = new java.util.Hashtable<String,String>();
			// icfPath is not checked above; a null here makes Hashtable.put throw
			// NullPointerException, which the catch below wraps as a TaskExecuteException.
			env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY,icfPath);
			
			// The provider URL is only passed on when one is given
			if(providerURL == null || providerURL.length() == 0) 
				providerURL = "";
			else
				env.put(javax.naming.Context.PROVIDER_URL, providerURL);
			// Try connecting to server.
	
			ic  = new javax.naming.InitialContext(env);
			
			// The factory is looked up by name in the naming context built from env, so tcfName
			// must match a name bound on the server.
			tcf = (javax.jms.TopicConnectionFactory) ic.lookup(tcfName);
			tc  = tcf.createTopicConnection();
			// The connection is started before any subscriber exists, so a listener added later
			// gets messages as soon as it is set.
			tc.start();
			// Non-transacted with automatic acknowledgement: each message is acknowledged by the
			// session and nothing waits for a commit.
			session = tc.createTopicSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
			topic = (javax.jms.Topic) ic.lookup(topicName);
			
			// Store certain values as attributes.
			runtime.setAttribute("TopicConnection", tc);
			// These attribute names are the keys that the publish, subscribe and unbind tasks
			// read, so renaming one here breaks those tasks.
			runtime.setAttribute("Topic", topic);
			runtime.setAttribute("Session", session);
			runtime.setAttribute("ICFPath", icfPath);
		} catch (Exception e) {
			// Any naming or JMS failure, including a failed cast of a lookup result, is wrapped
			// here and the runtime attributes stay unset.
			throw new TaskExecuteException("JMSBindTask",e);
		}
	}
	
	/** Setter/getter for Host property */
	public void setHost(String host) {
		this.host = host;
	}
	public String getHost() {
		return host;
	}

	/** Setter/getter for Port property */
	public void setPort(Integer port) {
		this.port = port;
	}
	public Integer getPort() {
		return port;
	}

	/** Setter/getter for ICFPath property */
	public void setICFPath(String icfPath) {
		this.icfPath = icfPath;
	}
	public String getICFPath() {
		return icfPath;
	}

    /** Setter/getter for ProviderURL property */
    public void setProviderURL(String providerURL) {
        this.providerURL = providerURL;
    }
    public String getProviderURL() {
        return providerURL;
    }

	/** Setter/getter for TCF property */
	public void setTCF(String tcfName) {
		this.tcfName = tcfName;
	}
	public String getTCF() {
		return tcfName;
	}

	/** Setter/getter for topicName property */
	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}
	public String getTopicName() {
		return topicName;
	}
	
}
