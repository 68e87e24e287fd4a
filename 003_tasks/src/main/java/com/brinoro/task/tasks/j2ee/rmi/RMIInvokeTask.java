package com.brinoro.task.tasks.j2ee.rmi;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Task for RMI method invokation. RMI access must have been obtained by
 * a preceding RMIConnectTask. The RMI object will be fetched from the scenario
 * attribute RMI_OBJECT.
 * Type/value pairs for each argument is specified in a KeyValueVector
 * like this:
 * int 10
 * string hello
 */

public final class RMIInvokeTask implements Task {

	private String methodName;
	private KeyValueVector argVector;
	private Boolean verbose;

	/**
	 * Looks up the method by exact parameter types and calls it on the stored RMI object.
	 */
	public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
		throws TaskExecuteException {
		
		Object rmiObj = runtime.getAttribute("RMI_OBJECT");
		if(rmiObj == null)
			throw new TaskExecuteException("Not connected to any RMI Object!");

		// Args and types are parsed separately but must stay index-aligned; both read the first
		// letter of each key.
		Object[] args = parseArgs();
		Class[] types = parseTypes();
		
		Throwable thrown = null;
		if(methodName == null)
			throw new TaskExecuteException("method is null!");
		
		try {
			// get method
			Method method = rmiObj.getClass().getDeclaredMethod(methodName, types);
			if(method == null)
				throw new TaskExecuteException("no such method: " + methodName);
		
			Object result = method.invoke(rmiObj, args);
			// A verbose property that was never set counts as false.
			if(Boolean.TRUE.equals(verbose))
				runtime.log(TaskLog.LOG_INFO, "RMI invoke: result=" + result);
		} catch(NoSuchMethodException nsme) {
			thrown = nsme;
		} catch(IllegalAccessException iae) {
			thrown = iae;
		} catch(IllegalArgumentException iae) {
			thrown = iae;
		} catch(InvocationTargetException ite) {
			// Reports the exception thrown by the remote method itself rather than the reflection
			// wrapper.
			thrown = ite.getTargetException();
		}
		
		if(thrown != null) {
			String exception = "Invoke failed: method=" + methodName + "\n" + thrown;
			throw new TaskExecuteException(exception);
		}
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setArgVector(KeyValueVector argVector) {
		this.argVector = argVector;
	}

	public KeyValueVector getArgVector() {
		return argVector;
	}

	public void setIsVerbose(Boolean bool) {
		verbose = bool;
	}

	public Boolean getIsVerbose() {
		return verbose;
	}


	/*
	 * Parse arguments form key/value KeyValueVector and return Object
	 * array.
	*/
	private Object[] parseArgs() throws TaskExecuteException {
		// An empty vector calls a method with no arguments; keys must be non-empty strings.
		Object[] args = new Object[argVector.size()];
		
		for(int i = 0; i < args.length; i++) {
			String val = (String)argVector.valueAt(i);
			
			String key = (String)argVector.keyAt(i);
			key = key.toLowerCase();
			
			// Only the first letter counts, so "int" and "integer" both mean int; unknown letters
			// throw.
			switch(key.charAt(0)) {
				case 'b':
					args[i] = Boolean.valueOf(val);
					break;
				case 's':
					args[i] = val;
					break;
				case 'i':
					// A malformed number throws NumberFormatException, which is not turned into a
					// TaskExecuteException.
					args[i] = new Integer(val);
					break;
				case 'l':
					args[i] = new Long(val);
					break;
				case 'd':
					args[i] = new Double(val);
					break;
				case 'f':
					args[i] = new Float(val);
					break;
				default:
					throw new TaskExecuteException("invalid argument: type=" + key + ", val=" + val);
			}
		}
		
		return args;
	}

	/*
	 * Parses the types of the arguments in the key/value KeyValueVector,
	 * where the first letter of each key gives the type.
	 */
	protected Class[] parseTypes( ) throws TaskExecuteException {
		// The switch must match parseArgs letter for letter, so each boxed argument lines up with
		// its primitive class.
		Class[] types = new Class[argVector.size()];

		for(int i = 0; i < types.length; i++) {
			String key = (String)argVector.keyAt(i);
			key = key.toLowerCase();
			switch(key.charAt(0)) {
				case 'b':
					types[i] = Boolean.TYPE;
					break;
				case 's':
					types[i] = String.class;
					break;
				case 'i':
					types[i] = Integer.TYPE;
					break;
				case 'l':
					types[i] = Long.TYPE;
					break;
				case 'd':
					types[i] = Double.TYPE;
					break;
				case 'f':
					types[i] = Float.TYPE;
					break;
				default:
					throw new TaskExecuteException("invalid argument: type=" + key);
			}
		}

		return types;
	}


}
