package examples.tasks;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

/**
 * Sample program that echos a message to the log.  This task does not provide
 * a custom TaskBeanInfo class.
 */
public final class EchoTask
        implements Task {

    /**
     * Constructs instance.
     */
    public EchoTask() {
    }

    // public methods -------------------------------------------------

    /**
     * Executes the test.
     */
    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
            throws TaskExecuteException {
        // The message is fixed, so with no parameters there is nothing for a custom descriptor to
        // list.
        runtime.log("Hello Mom!");
    }
}
