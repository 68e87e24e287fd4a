package examples.tasks.jni;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

/**
 * Sample program that echos a message to stdout.  This non-protocol test
 * exercises the use of native code from a task script.
 *
 * @see EchoParmJniTaskBeanInfo
 */
public final class EchoParmJniTask
        implements Task {

    private String message;

    /**
     * Constructs instance.
     */
    public EchoParmJniTask() {
    }

    // public methods -------------------------------------------------

    /**
     * Prints a message to stdout via a native call.
     *
     * @param message a <code>String</code> value
     */
    private native void echo(String message);

    /**
     * Executes the test.
     */
    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
            throws TaskExecuteException {
        // As in EchoParmTask, the per-runtime "count" attribute starts at 0 when absent and goes
        // up by one on each execute.
        int count = 0;
        Integer countObj = (Integer) runtime.getAttribute("count");
        if (countObj != null) {
            count = countObj.intValue();
        }
        // echo is native, so UnsatisfiedLinkError is thrown if no library that binds it has been
        // loaded, for example by LoadJniLibTask running first.
        echo(message + " (" + count + ")");
        // The counter is only stored after echo returns, so a failed native call leaves it
        // unchanged.
        runtime.setAttribute("count", new Integer(count + 1));
    }

    /**
     * Sets the message property.
     * <BR>Display Name: Message
     * <BR>Description: message string to echo to stdout
     * <BR>Default Value: Hello Mom!
     * <BR>Parameter Class: java.lang.String
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the message property.
     */
    public String getMessage() {
        return message;
    }
}
