package examples.tasks;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

/**
 * Sample program that echos a message to the log.  This task demonstrates
 * providing a custom TaskBeanInfo class.
 *
 * @see EchoParmTaskBeanInfo
 */
public final class EchoParmTask
        implements Task {

    private String message;

    /**
     * Constructs instance.
     */
    public EchoParmTask() {
    }

    // public methods -------------------------------------------------

    /**
     * Executes the test.
     */
    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
            throws TaskExecuteException {
        // A missing "count" attribute means this is the first run on this runtime, so numbering
        // starts at 0.
        int count = 0;
        Integer countObj = (Integer) runtime.getAttribute("count");
        if (countObj != null) {
            count = countObj.intValue();
        }

        // Log level 20000 is passed as is; the line reads like "Hello Mom! (0)", then "(1)" on the
        // next run.
        runtime.log(TaskLog.LOG_INFO, message + " (" + count + ")");

        // Storing count + 1 back in the runtime makes the counter survive across executions,
        // because each run reads it again at the start.
        countObj = new Integer(count + 1);
        runtime.setAttribute("count", countObj);
    }

    /**
     * Returns the message property.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the message property.
     * <BR>Display Name: Message
     * <BR>Description: message string to log
     * <BR>Default Value: Hello Mom!
     * <BR>Parameter Class: java.lang.String
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
