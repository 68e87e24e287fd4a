/*
 * Finds the first value between a start string and an end string in the previous task's text and
 * stores it in the configured variable. performExtract picks plain string search or regular
 * expressions from useRegExp and delegates the search to ExtractUtil. When nothing is found,
 * extractGaveNoResults throws, and the base class decides whether that failure reaches the caller.
 */
package com.brinoro.task.tasks.extract;

import com.brinoro.task.api.TaskExecuteException;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ExtractTask extends ExtractTaskBase {
    
    protected String prefixString;
    protected String suffixString;
    protected boolean useRegExp;
    
    protected Pattern prefixRE;
    protected Pattern suffixRE;
    
    public void setUseRegExp(Boolean useRE) {
        this.useRegExp = useRE.booleanValue();
    }
    
    public Boolean getUseRegExp() {
        return (this.useRegExp ? Boolean.TRUE : Boolean.FALSE );
    }
    
    public void setPrefixString(String s) {
        this.prefixString = s;
    }
    
    public String getPrefixString() {
        return this.prefixString;
    }
    
    public void setSuffixString(String s) {
        this.suffixString = s;
    }
    
    public String getSuffixString() {
        return this.suffixString;
    }
    
    protected void compileRE() throws TaskExecuteException {
        try {
            // MULTILINE lets ^ and $ in the configured expressions match at each line boundary,
            // not only at the ends of the whole text.
            prefixRE = Pattern.compile(this.prefixString, Pattern.MULTILINE);
            suffixRE = null;
            
            // Without a suffix the value ends at the end of the line
            if( this.suffixString != null && this.suffixString.length() > 0 ) {
                suffixRE = Pattern.compile(this.suffixString, Pattern.MULTILINE);
            } else {
                suffixRE = Pattern.compile("$", Pattern.MULTILINE);
            }
        } catch( PatternSyntaxException ex ) {
            throw new TaskExecuteException("Can't init regexp. " + ex.getMessage() );
        }
    }
    
    protected void performExtract(StringBuffer buf) throws TaskExecuteException {
        ExtractResult result;
        if( this.useRegExp ) {
            // Patterns are compiled on every run from the current property strings, so prefixRE
            // and suffixRE hold nothing before the first regex run.
            compileRE();
            result = ExtractUtil.regExpExtract(buf.toString(), prefixRE, suffixRE);
        } else {
            result = ExtractUtil.simpleExtract(buf.toString(), prefixString, suffixString);
        }
        
        if( !result.wasSuccess() ) {
            // This always throws; ExtractTaskBase.execute passes the exception on only when
            // failOnError is set.
            extractGaveNoResults();
        } else {
            if( this.doLog ) 
                log("Successfull extract, details:\n"+result);
            setVariable(this.getVariableName(), result.getFoundValue());
        }
    }
    
}
