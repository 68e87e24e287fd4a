/*
 * Holds the outcome of one single-value extract: whether a value was found and, if so, the value
 * and its start and stop offsets in the searched text. The one-argument constructor leaves the
 * offsets at -1 and the value null.
 */
package com.brinoro.task.tasks.extract;

public class ExtractResult {
    
    private boolean success = false;
    private int startIndex = -1;
    private int stopIndex = -1;
    private String foundValue = null;
    
    public ExtractResult(boolean success) {
        this.success = success;
    }
    
    public ExtractResult(int start, int stop, String foundValue) {
        this.startIndex = start;
        this.stopIndex = stop;
        this.foundValue = foundValue;
        this.success = true;
    }
    
    public String getFoundValue() {
        return this.foundValue;
    }

    public boolean wasSuccess() {
        return this.success;
    }
    
    public int getStart() {
        return this.startIndex;
    }
    
    public int getStop() {
        return this.stopIndex;
    }

    /**
     * Only the three-argument constructor can set the offsets to anything but -1, so results built
     * through the boolean constructor report false here.
     */
    public boolean positionKnown() {
        if( this.startIndex != -1 && this.stopIndex != -1 )
            return true;
        else
            return false;
    }
    
    public String toString() {
        if( !this.success )
            return "not found";
        else
            return "start:"+this.startIndex + " stop:"+this.stopIndex;
    }
}
