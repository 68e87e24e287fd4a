/*
 * Loads the named JDBC driver class, opens a connection through DriverManager and stores it as the
 * runtime attribute "CONNECTION". Only driver and url are required; userid and password are passed
 * on as they are, nulls included. A missing driver class or a failed connect becomes a
 * TaskExecuteException that keeps the original exception as its cause.
 */
package com.brinoro.task.tasks.j2ee.jdbc;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Connects to a database with the given JDBC driver and stores the connection as the CONNECTION
 * attribute for the select, execute and disconnect tasks.
 */
public final class JDBCConnectTask implements Task {

   private String driver;
   private String url;
   private String userid;
   private String password;

   public void execute(TaskRuntime runtime, TaskResultHandler result)
      throws TaskExecuteException
   {
      // Checked first because a null driver would make Class.forName throw a NullPointerException,
      // which is not caught below.
      if (driver == null || url == null) {
         throw new TaskExecuteException("JDBC driver or URL not specified!");
      }
      try {
         // Loading the driver class registers it with the DriverManager.
         Class.forName(driver);
         Connection conn = DriverManager.getConnection(url, userid, password);
         runtime.log(TaskLog.LOG_DEBUG, "Connected to {0}", url);
         // Reached only after getConnection returns, so a failed connect never leaves a value
         // under "CONNECTION".
         runtime.setAttribute("CONNECTION", conn);
      } catch (ClassNotFoundException ex) {
         throw new TaskExecuteException("JDBC driver not found: " + driver, ex);
      } catch (SQLException ex) {
         // The SQLException text follows a line break so the message carries the driver's reason
         // even where the cause is not printed.
         throw new TaskExecuteException("Error connecting to " + url + "\n" + ex, ex);
      }
   }

   public void setDriver(String driver) {
      this.driver = driver;
   }

   public String getDriver() {
      return driver;
   }

   public void setURL(String url) {
      this.url = url;
   }

   public String getURL() {
      return url;
   }

   public void setUserid(String userid) {
      this.userid = userid;
   }

   public String getUserid() {
      return userid;
   }

   public void setPassword(String password) {
      this.password = password;
   }

   public String getPassword() {
      return password;
   }
}
