/*
 * Holds the two single-value search routines used by ExtractTask: a plain-string search and a
 * regular-expression search. Each returns an ExtractResult carrying the found value and its
 * offsets in the content, or a failed result when nothing matches.
 */
package com.brinoro.task.tasks.extract;

import com.brinoro.task.api.TaskExecuteException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExtractUtil {
    
    /**
     * Takes the first occurrence of the prefix and reads up to the first suffix after it, or up to
     * the line end when no suffix is given. For content "id=7&x", prefix "id=" and suffix "&",
     * start is 3, end is 4 and the value is "7".
     */
    public static ExtractResult simpleExtract(String content, String prefixString, String suffixString) {
        
        ExtractResult result = null;
        
        int index = 0;
        
        // A null or empty prefix makes the value start at offset 0.
        if( prefixString != null && prefixString.length()>0 ) {
            index = content.indexOf(prefixString);
        }
        
        if( index >= 0 ) {
            
            int start = index+(prefixString != null ? prefixString.length() : 0);
            int end = 0;
            
            if( suffixString != null && suffixString.length()>0) {
                end = content.indexOf(suffixString, start);
            } else {
                end = content.indexOf('\n',start);
                if( end < 0 )
                    end = content.length();
            }
            
            // A suffix that is not found gives -1 and so fails here; an end of 0, possible only
            // with no prefix and the suffix or a newline at the very start, is also reported as
            // not found.
            if( end > 0 ) {
                
                return new ExtractResult(start, end, content.substring(start, end) );
            }
            
        }
        
        return new ExtractResult(false);
        
        
    }
    
    /**
     * Takes the first prefix match in the content, then the first suffix match starting at or
     * after that match's end; the value is the text between them.
     */
    public static ExtractResult regExpExtract(String content, Pattern prefixRE, Pattern suffixRE) throws TaskExecuteException {
        
        Matcher prefixMatcher = prefixRE.matcher(content);
        
        // find(0) resets the matcher and searches from the start of the content.
        if( prefixMatcher.find(0) ) {
            Matcher suffixMatcher = suffixRE.matcher(content);
            
            // Starting the suffix search at the prefix's end keeps a suffix match from overlapping
            // the prefix.
            if( suffixMatcher.find(prefixMatcher.end()) ) {
                String foundVal = content.substring(prefixMatcher.end(), suffixMatcher.start());
                return new ExtractResult(prefixMatcher.end(), suffixMatcher.start(), foundVal );
            }
            
        }
        
        return new ExtractResult(false);
        
    }
    
}
