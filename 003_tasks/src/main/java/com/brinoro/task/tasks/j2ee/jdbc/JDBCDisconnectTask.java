/*
 * Closes the database connection that earlier tasks left in the shared CONNECTION runtime
 * attribute, then removes that attribute.
 */
package com.brinoro.task.tasks.j2ee.jdbc;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This task will close a connection to a database.
 */
public final class JDBCDisconnectTask implements Task {
   
   /**
    * Default constructor. Does nothing.
    */
   public JDBCDisconnectTask() {
   }

   /**
    * Executes the task.
    */
   public void execute(TaskRuntime runtime, TaskResultHandler result)
   throws TaskExecuteException {

      Connection conn =
         (Connection)runtime.getAttribute("CONNECTION");
      // With no connection stored, the task fails rather than doing nothing.
      if (conn == null) {
         throw new TaskExecuteException("Not connected to DB!");
      }

      try {
         // A connection that is already closed is not closed again, but the attribute is still
         // removed.
         if (!conn.isClosed()) {
            conn.close();
         }
      } catch (SQLException ex) {
         throw new TaskExecuteException("SQLException in JDBCDisconnectTask.isClosed()", ex);
      } finally {
         // This runs even when the close fails, so a later task never sees a connection that may
         // be half-closed.
         runtime.removeAttribute("CONNECTION");
      }
   }
}
