package com.brinoro.task.result;

import java.util.Date;

public class SequenceResult extends BasicTaskResult {
	private long startTime;
	private long stopTime;
	private TaskSummary summary;
	
	/**
	 * Sets execTime to 0 (not -1) and status to OK, so an empty sequence reads as a successful run
	 * that took no time. The start time is the moment of creation.
	 */
	public static SequenceResult createEmptyResult() {
		SequenceResult scenarioResult = new SequenceResult();
		scenarioResult.setExecuteTime(0);
		scenarioResult.setStartTime(System.currentTimeMillis());
		scenarioResult.setExecutionStatus(STATUS_OK);
		
		return scenarioResult;
	}
	
	public void setStartTime(long t) {
		this.startTime = t;
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	public void setStopTime(long t) {
		this.stopTime = t;
	}
	
	public long getStopTime() {
		return stopTime;
	}
	
	public void setTaskSummary(TaskSummary summary) {
		this.summary = summary;
	}

	public TaskSummary getTaskSummary() {
		return summary;
	}
	
	/**
	 * A description of this object.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		Date startDate = new Date(getStartTime());
		Date stopDate = new Date(getStopTime());
		
		buf.append("SequenceResult:\n");
		super.printTrace(buf);
		// No newline is written between the start and stop dates, so they appear on the same line.
		buf
			.append("  Start date: ")
			.append(startDate);
		buf
			.append("  Stop date: ")
			.append(stopDate);
		buf
			.append("\n  Summary: ")
			.append(summary != null ? "<present>" : "N/A");

		return buf.toString();
	}
	
	/**
	 * As cloning an object of this class can be a very expensive operation,
	 * only use when necessary!
	 * In fact the <code>summary</code> is cloned as well which can be
	 * a very "deep" object graph ...
	 */
	public Object clone() {
		SequenceResult clone;
		// The base clone already copies startTime and stopTime. Only summary needs a deep copy
		// here, so that the clone does not share it with the original.
		clone = (SequenceResult)super.clone();
		clone.startTime = startTime;
		clone.stopTime = stopTime;
		clone.summary = summary != null ? (TaskSummary)summary.clone() : null;
		return clone;
	}
}
