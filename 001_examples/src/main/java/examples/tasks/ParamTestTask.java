package examples.tasks;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

/**
 * Parameter test task.  This task prints out all available parameters to the
 * task handler as a debugging/testing aid.
 *
 * @see ParamTestTaskBeanInfo
 */
public final class ParamTestTask
        implements Task {

    private String stringValue;
    private StringBuffer stringBufferValue;
    private Integer intValue;
    private Long longValue;
    private Float floatValue;
    private Double doubleValue;
    private Boolean booleanValue;
    private KeyValueVector vectorValue;

    /**
     * Constructs Parameter Test Task instance.
     */
    public ParamTestTask() {
    }

    /**
     * Executes the test.
     */
    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
            throws TaskExecuteException {
        StringBuffer buf = new StringBuffer();

        buf.append("stringValue: ").append(stringValue).append('\n');
        buf.append("stringBufferValue: ").append(stringBufferValue).append('\n');
        buf.append("intValue: ").append(intValue).append('\n');
        buf.append("longValue: ").append(longValue).append('\n');
        buf.append("floatValue: ").append(floatValue).append('\n');
        buf.append("doubleValue: ").append(doubleValue).append('\n');
        buf.append("booleanValue: ").append(booleanValue).append('\n');

        // vectorValue is dereferenced with no null check, so execute throws NullPointerException
        // if the parameter was never set; the other fields simply print "null".
        buf.append("vectorValue: ").append(vectorValue.getClass().getName());
        // The class name plus hex hash code identify the exact instance passed in, in the same
        // form as Object.toString.
        buf.append('@').append(Integer.toHexString(vectorValue.hashCode()));
        // The entries are appended after the identity line, so the output shows both which vector
        // arrived and what it holds.
        printVector(buf);

        // print out the results
        resultHandler.setStringData(buf);
    }

    // public methods -------------------------------------------------

    /**
     * Sets the stringValue property.
     * <BR>Display Name: String Value
     * <BR>Description: Test String
     * <BR>Default Value: holla
     * <BR>Parameter Class: java.lang.String
     */
    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    /**
     * Returns the stringValue property.
     */
    public String getStringValue() {
        return stringValue;
    }

    /**
     * Sets the stringBufferValue property.
     * <BR>Display Name: StringBuffer Value
     * <BR>Description: Test StringBuffer
     * <BR>Default Value: 2 lines of text
     * <BR>Parameter Class: java.lang.StringBuffer
     */
    public void setStringBufferValue(StringBuffer stringBufferValue) {
        this.stringBufferValue = stringBufferValue;
    }

    /**
     * Returns the stringBufferValue property.
     */
    public StringBuffer getStringBufferValue() {
        return stringBufferValue;
    }

    /**
     * Sets the intValue property.
     * <BR>Display Name: Integer Value
     * <BR>Description: Test Integer
     * <BR>Default Value: 7
     * <BR>Parameter Class: java.lang.Integer
     */
    public void setIntValue(Integer intValue) {
        this.intValue = intValue;
    }

    /**
     * Returns the intValue property.
     */
    public Integer getIntValue() {
        return intValue;
    }

    /**
     * Sets the longValue property.
     * <BR>Display Name: Long Value
     * <BR>Description: Test Long
     * <BR>Default Value: 777777777
     * <BR>Parameter Class: java.lang.Long
     */
    public void setLongValue(Long longValue) {
        this.longValue = longValue;
    }

    /**
     * Returns the longValue property.
     */
    public Long getLongValue() {
        return longValue;
    }

    /**
     * Sets the floatValue property.
     * <BR>Display Name: Float Value
     * <BR>Description: Test Float
     * <BR>Default Value: 17.4
     * <BR>Parameter Class: java.lang.Float
     */
    public void setFloatValue(Float floatValue) {
        this.floatValue = floatValue;
    }

    /**
     * Returns the floatValue property.
     */
    public Float getFloatValue() {
        return floatValue;
    }

    /**
     * Sets the doubleValue property.
     * <BR>Display Name: Double Value
     * <BR>Description: Test Double
     * <BR>Default Value: 1.1111111111112222E12
     * <BR>Parameter Class: java.lang.Double
     */
    public void setDoubleValue(Double doubleValue) {
        this.doubleValue = doubleValue;
    }

    /**
     * Returns the doubleValue property.
     */
    public Double getDoubleValue() {
        return doubleValue;
    }

    /**
     * Sets the booleanValue property.
     * <BR>Display Name: Boolean Value
     * <BR>Description: Test Boolean
     * <BR>Default Value: true
     * <BR>Parameter Class: java.lang.Boolean
     */
    public void setBooleanValue(Boolean booleanValue) {
        this.booleanValue = booleanValue;
    }

    /**
     * Returns the booleanValue property.
     */
    public Boolean getBooleanValue() {
        return booleanValue;
    }

    /**
     * Sets the vectorValue property.
     * <BR>Display Name: KeyValueVector Value
     * <BR>Description: Test KeyValueVector
     * <BR>Default Value: empty KeyValueVector
     * <BR>Parameter Class: com.brinoro.task.api.KeyValueVector
     */
    public void setVectorValue(KeyValueVector vectorValue) {
        this.vectorValue = vectorValue;
    }

    /**
     * Returns the vectorValue property.
     */
    public KeyValueVector getVectorValue() {
        return vectorValue;
    }

    // private methods ------------------------------------------------

    private void printVector(StringBuffer buf) {
        buf.append("{\n");
        for (int i = 0; i < vectorValue.size(); i++) {
            // Keys are cast to String, so a key of any other type makes this throw
            // ClassCastException.
            String key = (String) vectorValue.keyAt(i);
            Object value = vectorValue.valueAt(i);

            buf.append("    Key: ").append(key);
            buf.append("  Value: ").append(value);
            // The runtime class of each value is printed, since a parameter editor may hand over a
            // different type than the one expected; a null value throws NullPointerException here.
            buf.append(" (").append(value.getClass());
            buf.append('@').append(Integer.toHexString(value.hashCode()));
            buf.append(")\n");
        }
        // Braces and the trailing newline are written even for an empty vector, so the output
        // always ends with "{\n}\n" at the least.
        buf.append("}");
        buf.append('\n');
    }
}
