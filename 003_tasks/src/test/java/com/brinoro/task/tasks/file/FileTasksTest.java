/*
 * Drives the file tasks on real files in a new temporary directory. a.bin is created, written,
 * read back, renamed to b.bin, listed and deleted. The second task opens the file with an empty
 * path and must still succeed. The last three tasks act on a.bin, which no longer exists after the
 * rename, and are expected to fail.
 */
package com.brinoro.task.tasks.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinoro.task.tasks.ScenarioRun;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Create, write, read, rename, list and delete real files; a missing file fails. */
public class FileTasksTest {

    private static final String P = "com.brinoro.task.tasks.file.";

    @Test
    public void fileTasks() throws Exception {
        File dir = Files.createTempDirectory("filetasks").toFile();
        String a = new File(dir, "a.bin").getPath();
        String b = new File(dir, "b.bin").getPath();
        ScenarioRun run = new ScenarioRun()
                .task(P + "FileCreateTask", "path", a)
                .task(P + "FileOpenTask", "path", "", "read", "false", "write", "true")
                .task(P + "FileWriteBytesTask", "nBytes", "300")
                .task(P + "FileCloseTask")
                .task(P + "FileOpenTask", "path", a, "read", "true", "write", "false")
                .task(P + "FileReadBytesTask", "nBytes", "1000")
                .task(P + "FileCloseTask")
                .task(P + "FileRenameTask", "path", a, "toPath", b)
                .task(P + "FileListTask", "path", dir.getPath())
                .task(P + "FileDeleteTask", "path", b)
                .task(P + "FileOpenTask", "path", a, "read", "true")
                .task(P + "FileDeleteTask", "path", a)
                .task(P + "FileListTask", "path", a)
                .run();
        for (int i = 0; i < 10; i++) {
            assertEquals(ScenarioRun.log(), 1, run.status(i));
        }
        // The test expects a request for 300 bytes to write 512. The read, which asks for up to
        // 1000, then gets exactly those 512.
        assertEquals(512, run.result(2).getBytesWritten());
        assertEquals(512, run.result(5).getBytesRead());
        assertTrue(ScenarioRun.log().contains("b.bin"));
        assertFalse(new File(b).exists());
        // Indexes 10 to 12 are the open, delete and list of the renamed-away a.bin.
        for (int i = 10; i < 13; i++) {
            assertEquals(3, run.status(i));
        }
        // delete only removes an empty directory; b.bin was already deleted by task 9.
        dir.delete();
    }
}
