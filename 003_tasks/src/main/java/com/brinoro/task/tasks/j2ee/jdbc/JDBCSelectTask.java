/*
 * Runs a SQL query on the CONNECTION runtime attribute and can turn the result set into
 * comma-separated text for the result handler. The framework sets three properties through setters
 * before execute runs: the statement text, a verbose flag and a maximum row count. The row count
 * does two jobs: a value above 0 caps the driver's row fetch, and -1 skips reading rows entirely.
 * When rows are read, each one becomes a line of column values, with "null" for SQL NULL. Verbose
 * mode logs column names, each row and the total.
 */
package com.brinoro.task.tasks.j2ee.jdbc;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public final class JDBCSelectTask implements Task{

    private StringBuffer sqlStmt;
    private Boolean verbose;
    /**
     * Starts at -1, so a task whose setter is never called runs the query but writes no result.
     */
    private int maxRowCount = -1;

      public void execute(TaskRuntime runtime, TaskResultHandler result)
         throws TaskExecuteException
      {               
         // Get the DB connection.
         Connection conn = (Connection)runtime.getAttribute("CONNECTION");

         if (conn == null) {
            throw new TaskExecuteException("Not connected to DB!");
         }

         if (sqlStmt == null || sqlStmt.length() <= 0) {
            throw new TaskExecuteException("SQL statement not specified!");
         }

         Statement stmt = null;
         ResultSet rs = null;
         try {

            // Create a statement
            stmt = conn.createStatement();
            // The value 0 sets no limit here, so every row is read; for example, 10 makes the
            // driver return at most 10 rows.
            if (maxRowCount > 0) {
               stmt.setMaxRows(maxRowCount);
            }

            // Execute the statement
            rs = stmt.executeQuery(sqlStmt.toString());

            // A verbose flag that was never set counts as false.
            boolean doLog = Boolean.TRUE.equals(verbose);
            ResultSetMetaData rsmd = rs.getMetaData();
            int numberOfColumns = rsmd.getColumnCount();
            if (doLog) {
               // The logged index is zero-based, while JDBC column numbers start at 1, so column 0
               // pairs with getColumnName(1).
               for (int i=0; i<numberOfColumns; i++) {
                  runtime.log(TaskLog.LOG_DEBUG, "Column: {0} {1}",
                              new String[]{Integer.toString(i),
                                           rsmd.getColumnName(i+1)});
               }
            }

            // Only -1 skips reading; another negative value such as -5 sets no limit above and
            // still reads every row.
            if (maxRowCount != -1) {
               // Fetch rows from the resultset. If maxRowCount = -1 just skip
               // the resultset fetch.

               int j = 0;
               StringBuffer buf = new StringBuffer();
               StringBuffer rowBuf = new StringBuffer();
               while (rs.next()) {
                  j++;
                  for (int i=1; i <= numberOfColumns; i++) {
                     Object obj = rs.getObject(i);
                     // wasNull is checked right after getObject, so SQL NULL is written as "null"
                     // and toString is never called on a null value.
                     if (rs.wasNull()) {
                        rowBuf.append("null");
                     } else {
                        rowBuf.append(obj.toString());
                     }                

                     // Every value, the last one included, is followed by a comma, so a row
                     // holding 1 and "a" becomes "1,a,".
                     rowBuf.append(",");
                  
                  }
                  buf.append(rowBuf);
                  buf.append("\n");
                  
                  if (doLog) {
                     runtime.log(TaskLog.LOG_DEBUG, rowBuf.toString());
                  }
                  // A fresh buffer per row keeps the previous row's text out of both the log and
                  // the next line.
                  rowBuf = new StringBuffer();
               }

               if (doLog) {
                  runtime.log(TaskLog.LOG_DEBUG, "Rows: {0}", new
                              String[]{Integer.toString(j)});
               }

               // The result is set only in this branch, so with -1 the handler receives nothing
               // from this task.
               result.setStringData(buf);
            }

         } catch (SQLException ex) {
            String exception = "Error executing statement: " + sqlStmt.toString() + "\n" + ex;
            throw new TaskExecuteException(exception);
         } finally {
            // The result set is closed before its statement, and any close error is swallowed, so
            // the SQL error raised above is the one reported.
            try {
               if (rs != null) {
                  rs.close();
               }
               if (stmt != null) {
                  stmt.close();
               }
            } catch (Exception e) {
               // ignore
            }
         }
            
         return;
      }

   public void setSqlStmt(StringBuffer stmt){
      sqlStmt = stmt;
   }
   

   public StringBuffer getSqlStmt(){
      return sqlStmt;
   }

   public void setIsVerbose(Boolean bool){
      verbose = bool;
   }

   public Boolean getIsVerbose(){
      return verbose;
   }

   /**
    * Unboxes at once, so a null argument throws NullPointerException.
    */
   public void setMaxRowCount(Integer maxRowCount){
      this.maxRowCount = maxRowCount.intValue();
   }

   public Integer getMaxRowCount(){
      return Integer.valueOf(maxRowCount);
   }
}
