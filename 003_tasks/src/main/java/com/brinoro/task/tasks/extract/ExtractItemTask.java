/*
 * Pulls every substring that lies between a prefix and a suffix out of the previous task's text,
 * picks one of them and stores it in the runtime variable set up by the base class. performExtract
 * hands the configured properties to the static extractItem. extractItem first turns the
 * selectItem text into an index or a sentinel through checkSelectItemProperty, then collects the
 * candidates with extractItems and picks from that list. Because the helpers are static they can
 * run without a runtime, as main shows.
 */
package com.brinoro.task.tasks.extract;

import com.brinoro.task.api.TaskExecuteException;

import java.util.ArrayList;
import java.util.List;

public class ExtractItemTask extends ExtractTaskBase {
    
    private String prefix;    
    private String suffix;
    private String selectItem;
    
    /**
     * Negative sentinels keep clear of the indexes 0 and up; a selectItem of "-1" parses to the
     * same value as SELECT_FIRST and so also picks the first item.
     */
    private static final int SELECT_FIRST = -1;
    private static final int SELECT_LAST = -2;
    private static final int SELECT_RANDOM = -3;
    
    protected void performExtract(StringBuffer buf) throws TaskExecuteException {
        String item = extractItem(buf, selectItem, prefix, suffix);
        
        if( doLog )
            log("Found item: "+item);
        
        setVariable(getVariableName(), item);        
    }
    
    protected static String extractItem(StringBuffer buf, String selectItem, String prefix, String suffix) throws TaskExecuteException {
        
        // The selector is parsed before any scanning, so a bad selector throws even when the data
        // holds no items.
        int selItem = checkSelectItemProperty(selectItem);
        
        List<String> items = extractItems(buf, prefix, suffix);
        
        // Thrown before any selection, so none of the branches below ever index an empty list.
        if( items.size() == 0 )
            throw new TaskExecuteException("No item found");
        
        if( selItem == SELECT_FIRST )
            return items.get(0);

        if( selItem == SELECT_LAST )
            return items.get( items.size() - 1 );
        
        if( selItem == SELECT_RANDOM ) {
            // getRandomInt(0, size-1) yields 0 to size-1; for three items it returns 0, 1 or 2.
            int randomIndex = getRandomInt(0, items.size()-1);
            return items.get(randomIndex);
        }
        
        // With three items, "1" returns the second item, while "3" or "-4" fall through to the
        // exception below.
        if( selItem>= 0 && selItem < items.size() )
            return items.get(selItem);
        
        throw new TaskExecuteException("Selected item index ("+selItem+") "+
                        "is out of bounds.");

    }    
    
    /**
     * A null selector fails every equalsIgnoreCase test, and Integer.parseInt(null) then throws
     * NumberFormatException, so it is reported like any other unparseable value.
     */
    protected static int checkSelectItemProperty(String selectItem) throws TaskExecuteException {
        if( "first".equalsIgnoreCase(selectItem) ) {
            return SELECT_FIRST;
        } else if( "last".equalsIgnoreCase(selectItem) ) {
            return SELECT_LAST;
        } else if( "random".equalsIgnoreCase(selectItem) ) {
            return SELECT_RANDOM;
        } else {
            try {
                return Integer.parseInt(selectItem);                
            } catch( NumberFormatException ex ) {
                throw new TaskExecuteException("Can't parse select item property: "+selectItem+". "+
                        "Must be and integer or one of the strings: \"first\", \"last\" or \"random\".");
            }
        }
    }
    
    
    /**
     * Scans forward through the text and collects items in order of appearance; items never
     * overlap because each search restarts after the previous suffix or newline. With the data and
     * the prefix and suffix used in main, it yields "id=138807", "id=138808" and "id=138809".
     */
    protected static List<String> extractItems(StringBuffer buf, String prefix, String suffix) {
        
        String dataStr = buf.toString();
        List<String> items = new ArrayList<String>();
        
        boolean done = false;
        int pos = 0;
        int next = 0;
        
        while( !done ) {
            
            // Without a prefix each item begins where the previous one ended, so the data is split
            // into consecutive segments.
            int start = next;
            
            if( prefix != null && prefix.length()>0 ) {
                start = dataStr.indexOf(prefix, next);
            }
            
            if( start>=0 ) {
                
                int itemStart = start+(prefix != null ? prefix.length() : 0);
                
                // Without a suffix an item ends at the end of the line (or data)
                if( suffix != null && suffix.length()>0) {
                    // A missing suffix leaves pos at -1, which the pos >= 0 test below treats as
                    // the end of the items.
                    pos = dataStr.indexOf(suffix, itemStart);
                    next = pos+suffix.length();
                } else {
                    pos = dataStr.indexOf('\n',itemStart);
                    if( pos < 0 )
                        pos = dataStr.length();
                    // Steps past the newline so the next search does not find the same line end
                    // again.
                    next = pos+1;
                }
                
                // Without a prefix the next item starts after this item's suffix (or line end).
                // Once that is the end of the data the loop must stop, because searching again
                // from there finds nothing more.
                if( pos >= 0 ) {                    
                    items.add( dataStr.substring(itemStart, pos) );
                    
                    if( next >= dataStr.length() ) {
                        done = true;
                    }
                } else {                    
                    done = true;
                }
            } else {
                done = true;
            }
            
        }
        
        return items;
    }
    
    public static int getRandomInt(int from, int to) {
        // Rounds Math.random() times the span, so the result ranges from 0 to span, e.g. 0, 1 or 2
        // for from 0 and to 2; a span of zero or less always gives 0.
        int span = to-from;
        return new Long(Math.round( Math.random() * (span>0 ? span:0) )).intValue();
    }
    
    public String getPrefix() {
        return prefix;
    }
    
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
    
    public String getSuffix() {
        return suffix;
    }
    
    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
    
    public String getSelectItem() {
        return selectItem;
    }
    
    public void setSelectItem(String selectItem) {
        this.selectItem = selectItem;
    }
    
    /**
     * Runs extractItem on three sample anchor lines and prints the item at index 1, the first, the
     * last and five random picks.
     */
    public static void main(String[] args) throws Exception {
        StringBuffer buf = new StringBuffer(
                "<a href=\"/buyer/lineMatch/lineMatch?id=138807&action=begin\"> \n"+
                "<a href=\"/buyer/lineMatch/lineMatch?id=138808&action=begin\"> \n"+
                "<a href=\"/buyer/lineMatch/lineMatch?id=138809&action=begin\"> \n" );
        
        String prefix = "/buyer/lineMatch/lineMatch?";
        String suffix = "&action=begin";
        
        String one = ExtractItemTask.extractItem(buf, "1", prefix, suffix);
        System.out.println("One: "+one);

        String first = ExtractItemTask.extractItem(buf, "first", prefix, suffix);
        System.out.println("First: "+first);
        
        String last = ExtractItemTask.extractItem(buf, "last", prefix, suffix);
        System.out.println("Last: "+last);
        
        for( int i=0; i<5; i++ ) {
            String random = ExtractItemTask.extractItem(buf, "random", prefix, suffix);
            System.out.println("Random: "+random);
        }
        
    }

    
}
