package com.brinoro.task.log;

import com.brinoro.task.log.gui.LogTimeDateFormat;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * Stores a log information.
 */
public class LogRecord implements Cloneable, Serializable {

    private String id;
    private String taskPath;
    private int level;
    private String message;
    private long timeStamp;
    
    /**
     * One formatter shared by all records; toString is only as thread-safe as LogTimeDateFormat.
     */
    private static LogTimeDateFormat df = new LogTimeDateFormat();
    
    /**
     * Creates a new logRecord.
     * @param id runtime id
     * @param taskPath task path
     * @param level level
     * @param message message
     * @param timeStamp timestamp
     */
    public LogRecord(String id, String taskPath, int level, String message, long timeStamp) {
        
        this.id = id;
        this.taskPath = taskPath;
        this.level = level;
        this.message = message;
        this.timeStamp = timeStamp;
    }
    
    /**
     * Getter for id.
     * @return returns id.
     */
    public String getId() {
        return id;
    }

    /**
     * Setter for id.
     * @param id The id to set.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Getter for taskPath.
     * @return returns taskPath.
     */
    public String getTaskPath() {
        return taskPath;
    }
    
    /**
     * Getter for level.
     * @return returns level.
     */
    public int getLevel() {
        return level;
    }
    
    /**
     * Getter for message.
     * @return returns message.
     */
    public String getMessage() {
        return message;
    }
    
    /**
     * Getter for timeStamp.
     * @return returns timeStamp.
     */
    public long getTimeStamp() {
        return timeStamp;
    }
    
    /**
     * Setter for timeStamp.
     * @param argTimeStamp timeStamp to set
     */
    public void setTimeStamp(long argTimeStamp) {
    	timeStamp = argTimeStamp;
    }
    
    public String toString() {
        StringBuffer buf = new StringBuffer();
        Date date = new Date(timeStamp);
        buf.append(df.format(date));
        buf.append(" [").append(id);
        // The task path is shown only when it is non-null and non-empty, e.g. "[r1, a/b] INFO msg"
        // or "[r1] INFO msg".
        if(taskPath != null && taskPath.length() > 0) {
            buf.append(", ").append(taskPath);
        }
        buf.append("] ");
        buf.append(BaseLog.levelToString(level)).append(" ");
        buf.append(message);
        return buf.toString();
    }

    /**
     * Shallow copy; the fields are strings and primitives, so nothing mutable is shared.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new InternalError();
        }
    }
    
    /**
     * Sort an array of LogRecord objects
     * in ascending order of their timestamps.
     * <br><br>
     * This method uses {@code Arrays.sort}.
     * 
     * @param records log records
     */
    public static void sortByTimeStamp(LogRecord[] records) {
        // Arrays.sort on objects is stable, so records with equal timestamps keep their original
        // order.
        Arrays.sort(records, new LogTimeComparator());
    }
    
    static class LogTimeComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            LogRecord r1 = (LogRecord) o1;
            LogRecord r2 = (LogRecord) o2;
            long t1 = r1.getTimeStamp();
            long t2 = r2.getTimeStamp();
            // Compares explicitly instead of subtracting, because the difference of two longs
            // could overflow when cast to int.
            return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
        }
        
    }

        
}
