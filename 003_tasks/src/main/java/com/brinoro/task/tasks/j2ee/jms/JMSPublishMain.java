/*
 * Declares a main entry point that takes its arguments and does nothing.
 */
package com.brinoro.task.tasks.j2ee.jms;

public class JMSPublishMain {

	public static void main(String[] args) {
	}

}
