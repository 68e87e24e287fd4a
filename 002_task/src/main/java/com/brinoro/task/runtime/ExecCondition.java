package com.brinoro.task.runtime;

import java.io.Serializable;

/**
 * Condition deciding whether a sequence executes. NONE and ALWAYS are shared instances, compared by
 * identity; any other condition is a BeanShell expression evaluated by ScriptEngine.
 */
public final class ExecCondition implements Serializable {
    public static final ExecCondition NONE = new ExecCondition("none");
    public static final ExecCondition ALWAYS = new ExecCondition("always");

    private final String value;

    /**
     * Private, so create and readResolve decide when the shared NONE and ALWAYS are returned.
     */
    private ExecCondition(String value) {
        this.value = value;
    }

    /** The shared NONE or ALWAYS for their names, otherwise an expression condition. */
    public static ExecCondition create(String value) {
        if (NONE.value.equals(value)) {
            return NONE;
        }
        if (ALWAYS.value.equals(value)) {
            return ALWAYS;
        }
        return new ExecCondition(value);
    }

    public String getValue() {
        return value;
    }

    /**
     * Compared by text, so two expression conditions with the same text are equal.
     */
    public boolean equals(Object o) {
        return o instanceof ExecCondition && ((ExecCondition) o).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }

    /**
     * Deserializing goes through create, so NONE and ALWAYS come back as the shared instances and
     * identity checks still hold.
     */
    private Object readResolve() {
        return create(value);
    }
}
