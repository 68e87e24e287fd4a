/*
 * Holds a main method that takes no action.
 */
package com.brinoro.task.tasks.j2ee.jdbc;

public class JDBCSelectMain {

   public JDBCSelectMain() {
   }

   public static void main(String[] args) {
   }

}
