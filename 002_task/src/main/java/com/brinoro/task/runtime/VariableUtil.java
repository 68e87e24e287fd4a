package com.brinoro.task.runtime;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits parameter values into literal strings and variable references.
 */
public final class VariableUtil {

    private VariableUtil() {
    }

    /**
     * @return the literal parts as Strings and the references as VariableRefs, in order, or
     * <code>null</code> if the value holds no complete reference.
     */
    public static Object[] parseVariables(CharSequence value, String prefix, String suffix) {
        String str = value.toString();
        List<Object> parts = new ArrayList<Object>();
        int pos = 0;
        int start = str.indexOf(prefix);
        while (start >= 0) {
            // The suffix is searched only after the prefix, so a suffix that overlaps the prefix
            // is not matched inside it.
            int end = str.indexOf(suffix, start + prefix.length());
            if (end < 0) {
                // An unclosed prefix ends parsing; the rest is kept as literal text.
                break;
            }
            if (start > pos) {
                parts.add(str.substring(pos, start));
            }
            parts.add(new VariableRef(str.substring(start + prefix.length(), end)));
            pos = end + suffix.length();
            start = str.indexOf(prefix, pos);
        }
        // With ${ and }, "a${x}b" gives "a", x, "b", while "a${x" and "abc" give null.
        if (pos == 0) {
            return null;
        }
        if (pos < str.length()) {
            parts.add(str.substring(pos));
        }
        return parts.toArray();
    }
}
