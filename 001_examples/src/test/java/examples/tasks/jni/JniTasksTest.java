/*
 * Runs the example tasks as one scenario and checks what they print. main builds a five-task
 * scenario in which LoadJniLibTask comes before EchoParmJniTask, runs it, and prints each task's
 * status, the third task's result data and the log. scenarioEchoesNatively runs main in a child
 * JVM and checks its output. echoWithoutLibraryFails runs the native echo alone in this JVM and
 * expects it to fail.
 */
package examples.tasks.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinoro.task.tasks.ScenarioRun;

import java.io.File;

import org.junit.Test;

/** The example tasks as custom tasks in one scenario, the JNI echo included. */
public class JniTasksTest {

    private static final String P = "examples.tasks.";

    /** The scenario; run in a child JVM, which loads the library and whose stdout the echo reaches. */
    public static void main(String[] args) throws Exception {
        // The library-loading task must come before the native echo, because run alone the echo
        // fails with UnsatisfiedLinkError, as the second test shows.
        ScenarioRun run = new ScenarioRun()
                .task(P + "EchoTask")
                .task(P + "EchoParmTask", "Message", "parm echo")
                .task(P + "ParamTestTask", "intValue", "8")
                .task(P + "jni.LoadJniLibTask", "libName", "echoparmjni")
                .task(P + "jni.EchoParmJniTask", "Message", "native echo")
                .run();
        // The bound of five matches the five tasks added above.
        for (int i = 0; i < 5; i++) {
            System.out.println("status " + run.status(i));
        }
        System.out.print(run.result(2).getStringData() + "\n" + ScenarioRun.log());
    }

    @Test
    public void scenarioEchoesNatively() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The child gets this JVM's library path and class path, so it finds both the native
        // library and these classes. Merging stderr into stdout puts everything in the one text
        // that the assertions check.
        Process p = new ProcessBuilder(java, "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-cp", System.getProperty("java.class.path"), JniTasksTest.class.getName())
                .redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so the child cannot block on a full pipe.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        // The native echo must come first, followed by status 1 for each of the five tasks.
        assertTrue(out, out.startsWith("native echo (1)\n" + "status 1\n".repeat(5)));
        assertTrue(out, out.contains("intValue: 8\n") && out.contains("\nHello Mom!\n")
                && out.contains("\nparm echo (0)\n"));
    }

    @Test
    public void echoWithoutLibraryFails() throws Exception {
        // Nothing in this run loads the library.
        ScenarioRun run = new ScenarioRun().task(P + "jni.EchoParmJniTask").run();
        assertEquals(3, run.status(0));
        assertTrue(run.result(0).getExecutionError().getStackTrace().contains("UnsatisfiedLinkError"));
    }
}
