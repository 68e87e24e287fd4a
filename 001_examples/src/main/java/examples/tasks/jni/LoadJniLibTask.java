package examples.tasks.jni;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

/**
 * Loads a JNI library.
 */
public final class LoadJniLibTask
        implements Task {

    private String libName = null;

    /**
     * Constructs instance.
     */
    public LoadJniLibTask() {
    }

    // public methods -------------------------------------------------

    /**
     * Executes the test.
     */
    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
            throws TaskExecuteException {
        try {
            // loadLibrary takes a bare name and maps it to the platform file name, such as
            // libfoo.so or foo.dll, then searches the library path; a null name throws
            // NullPointerException, which is not caught here.
            System.loadLibrary(getLibName());
        } catch (UnsatisfiedLinkError e) {
            // Only link failures become a task failure; the message from the error is kept.
            throw new TaskExecuteException(e.getMessage());
        }
    }

    /**
     * Sets the Library Name property.
     * <BR>Display Name: Library Name
     * <BR>Description: JNI Library Name
     * <BR>Default Value: empty string
     * <BR>Parameter Class: java.lang.String
     */
    public void setLibName(String libName) {
        this.libName = libName;
    }

    /**
     * Returns the Library Name property.
     */
    public String getLibName() {
        return libName;
    }
}
