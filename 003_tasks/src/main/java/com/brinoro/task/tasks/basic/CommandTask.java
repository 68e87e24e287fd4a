package com.brinoro.task.tasks.basic;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;
import com.brinoro.task.runtime.SystemTaskRuntime;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * Runs an OS command, stores its combined output as string data, and can check the exit code
 * against a list.
 */
public final class CommandTask implements Task {

    private String cmdLine;
    private String okExits;

    /**
     * Executes OS command and optionally checks to see that exit code(s)
     * are the expected ones.
     */
    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException {
        
        // Splitting on single spaces means quoted arguments with spaces are not kept together, and
        // a double space gives an empty argument.
        String[] cmd = cmdLine.split(" ");
        
        runtime.log(TaskLog.LOG_INFO, "Executing: {0}", cmdLine);

        // last result is saved in a StringBuffer
        StringBuffer readBuffer = new StringBuffer();

        int exitCode = -1;
        Process process = null;
        try {
            //Environment
            ProcessBuilder processBuilder = new ProcessBuilder(cmd);
            runtime.log(TaskLog.LOG_DEBUG, "Environment {0}", processBuilder.environment());
            // stderr is merged into stdout, so one reader drains both and the stored data holds
            // both.
            processBuilder.redirectErrorStream(true);
            process = processBuilder.start();

            /*
             * Read stdout/stderr with an asynchronous reader to avoid
             * blocking the process, then wait for the process (command)
             * to end.
             */
            Executor threadPool = ((SystemTaskRuntime) runtime).getThreadPool();
            FutureTask<Object> reading = new FutureTask<Object>(new AsyncReader(process, readBuffer, runtime), null);
            threadPool.execute(reading);
            // Output is read on another thread so a full pipe cannot block the child while this
            // thread waits; the output is whole once the reader has finished too.
            process.waitFor();
            reading.get();

            exitCode = process.exitValue();
            runtime.log(TaskLog.LOG_INFO, "Exit Code: {0}", Integer.valueOf(exitCode));    

            // fill resulthandler with what's output (stdout/stderr)
            resultHandler.setStringData(readBuffer);

        } catch (IOException e) {
            throw new TaskExecuteException(e);

        } catch (InterruptedException | ExecutionException e) {
            throw new TaskExecuteException(e);
        }

        runtime.log(TaskLog.LOG_DEBUG, "done");

        // check if we have a successful exit code
        if ((okExits != null) && (okExits.trim().length() > 0)) {
            // Padding with spaces makes each code match only as a whole word. With "0 1", exit 10
            // is not found in " 0 1 ".
            okExits = " " + okExits + " ";
            // don't check using startWith/endsWith, we need to have all numbers
            // separated by space
            if (okExits.indexOf(" " + String.valueOf(exitCode) + " ") == -1) {
                throw new TaskExecuteException("Command exited with exit code: " + exitCode + " (expected" + okExits + ").");
            }
        }
    }

    public void setCommandLine(String cmdLine) {
        this.cmdLine = cmdLine;
    }
    public String getCommandLine() {
        return cmdLine;
    }

    public void setOkExitCodes(String okExits) {
        this.okExits = okExits;
    }
    public String getOkExitCodes() {
        return okExits;
    }
    

    /**
     * Drains the process output line by line into the shared buffer and destroys the process when
     * the stream ends or fails.
     */
    private static class AsyncReader implements Runnable {

        private Process        process;
        private BufferedReader reader;
        private StringBuffer   readBuffer;
        private TaskRuntime    runtime;


        AsyncReader(Process process, StringBuffer readBuffer, TaskRuntime runtime) {

            this.process = process;
            this.reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            this.readBuffer = readBuffer;
            this.runtime = runtime;
        }


        public void run() {
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    readBuffer.append(line);
                    // readLine strips line endings, so every line is stored with '\n' whatever the
                    // platform's line ending.
                    readBuffer.append('\n');
                    runtime.log(TaskLog.LOG_DEBUG, "Read stdout/stderr: {0}", line);
                }
            } catch (IOException ex) {
                runtime.log(TaskLog.LOG_DEBUG, "IO Exception reading stdout/stderr: {0}", ex.getMessage());
                
            } finally {
                // Make sure we close process at any cost
                process.destroy();
            }
        }

    }

}
