/*
 * Runs one update-style SQL statement on the connection that an earlier task stored in the
 * CONNECTION runtime attribute. The framework sets the statement through setSqlStmt before execute
 * runs. execute checks that a connection and a statement exist and runs the statement once through
 * a new Statement. It logs the SQL and the affected row count, and passes that count to the result
 * handler as text.
 */
package com.brinoro.task.tasks.j2ee.jdbc;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public final class JDBCExecuteTask implements Task {

   /**
    * Stays null until the setter is called, and a null or empty statement makes execute fail.
    */
   private StringBuffer sqlStmt;

   public void execute(TaskRuntime runtime, TaskResultHandler result)
      throws TaskExecuteException
   {               

      Connection conn = (Connection)runtime.getAttribute("CONNECTION");
      if (conn == null) {
         throw new TaskExecuteException("Not connected to DB!");
      }

      // The empty check stops a blank statement from reaching the driver.
      if (sqlStmt == null || sqlStmt.length() <= 0) {
         throw new TaskExecuteException("SQL statement not specified!");
      }
      
      Statement stmt = null;
      try {
         
         // Create a statement
         stmt = conn.createStatement();

         // Execute the statement
         int rows = stmt.executeUpdate(sqlStmt.toString());

         runtime.log(TaskLog.LOG_DEBUG, "{0}", new String[]
            {sqlStmt.toString()});
         runtime.log(TaskLog.LOG_DEBUG, "Number of rows affected: {0}",
                     new String[]{Integer.toString(rows)});

         // The count is passed on as text, so 3 affected rows become the string "3".
         result.setStringData(new StringBuffer(Integer.toString(rows)));
         
      } catch (SQLException ex) {
         // Only the exception's text is kept in the message, and the SQLException is not attached
         // as a cause.
         String exception = "Error executing statement: " + sqlStmt.toString() + "\n" + ex;
         throw new TaskExecuteException(exception);
      } finally {
         // The statement is closed on both success and failure, and an error while closing is
         // swallowed so it cannot hide the first exception.
         try {
            if (stmt != null) {
               stmt.close();
            }
         } catch (Exception e) {
            // ignore
         }
      }
         
      return;
   }
   
   /**
    * The <code>setSqlStmt</code> method sets the SQL statement.
    * @param stmt The SQL statement.
    */
   public void setSqlStmt(StringBuffer stmt){
      sqlStmt = stmt;
   }
   
   /**
    * The <code>getSqlStmt</code> method gets the SQL statement.
    * @return The SQL statement.
    */
   public StringBuffer getSqlStmt(){
      return sqlStmt;
   }

}
