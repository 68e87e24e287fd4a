/*
 * Checks a list of conditions when the task executes and throws TaskExecuteException when the
 * combined outcome matches the fail setting the wrong way. Conditions are stored as a
 * KeyValueVector whose keys are AND or OR and whose values have the form lval_%_code_%_rval.
 * kvvToConditions parses that form into Condition objects and conditionsToKVV writes it back, so
 * the parameter editor and execute share one stored form. execute compares each condition as
 * strings, or as doubles for the four ordering codes, and folds the results left to right.
 */
package com.brinoro.task.tasks.basic;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskLog;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Verify Task, a task to be used to verify a set of conditions.
 */
public final class VerifyTask implements Task {

    /** constructor */
    public VerifyTask() {
    }

    /**
     * An lval equal to this marker is replaced at execute time by the result handler's string
     * data; toString shows it as DATA, and the editor maps its DATA entry to it.
     */
    static final String DATA_MARKER = "%-$DATA$-%";

    /**
     * When true the task throws if the conditions hold; when false it throws if they do not.
     */
    private boolean fail;

    /**
     * Read again through kvvToConditions on every execute; a value that doesn't parse makes
     * execute throw IllegalArgumentException.
     */
    private KeyValueVector conditions;

    /** Implementation of the execution of this task. */
    @Override
    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler)
            throws TaskExecuteException {
        // Starts true, so the first condition's flag decides: with AND the total becomes that
        // condition's value, and with OR it stays true.
        boolean totalVal = true;
        String stringData = null;
        Condition [] conditionsArr = kvvToConditions(conditions);
        for (Condition cond : conditionsArr) {
            String lval = cond.lval;
            if (DATA_MARKER.equals(lval)) {
                // The handler's string data is fetched at most once and reused by later DATA
                // conditions.
                if (stringData == null) {
                    stringData = resultHandler.getStringData().toString();
                }
                lval = stringData;
            }
            String rval = cond.rval;
            boolean val;
            if (cond.op == Operation.EQUALS) {
                val = lval.equals(rval);
            } else if (cond.op == Operation.NOT_EQUALS) {
                val = !lval.equals(rval);
            } else if (cond.op == Operation.CONTAINS) {
                val = lval.contains(rval);
            } else if (cond.op == Operation.NOT_CONTAINS) {
                val = !lval.contains(rval);
            } else if (cond.op == Operation.EQUALS) {
                val = lval.equals(rval);
            } else if (cond.op == Operation.NOT_EQUALS) {
                val = !lval.equals(rval);
            } else if (cond.op == Operation.MATCHES) {
                val = lval.matches(rval);
            } else if (cond.op == Operation.NOT_MATCHES) {
                val = !lval.matches(rval);
            } else {
                // Only GT, GTE, LT and LTE reach here. Both sides are parsed as numbers, so "3.5"
                // > "10" is false, whereas a string compare would order them the other way.
                Double lvalDouble, rvalDouble;
                try {
                    lvalDouble = Double.valueOf(lval);
                    rvalDouble = Double.valueOf(rval);
                } catch (NumberFormatException e) {
                    throw new TaskExecuteException("malformed condition, not numerical: " + cond);
                }
                if (cond.op == Operation.GT) {
                    val = lvalDouble > rvalDouble;
                } else if (cond.op == Operation.GTE) {
                    val = lvalDouble >= rvalDouble;
                } else if (cond.op == Operation.LT) {
                    val = lvalDouble < rvalDouble;
                } else if (cond.op == Operation.LTE) {
                    val = lvalDouble <= rvalDouble;
                } else {
                    throw new TaskExecuteException("invalid condition: " + cond);
                }
            }
            runtime.log(TaskLog.LOG_DEBUG, "Condition: {0} verified: {1}", new Object[]{cond, Boolean.valueOf(val)});
            // Results fold strictly left to right with no precedence. With a=true (AND), b=false
            // (AND) and c=true (OR), the total runs true, false, true.
            totalVal = cond.and ? totalVal && val : totalVal || val;
        }
        // Throws exactly when totalVal equals fail, for example fail=false with a total of false;
        // the message lists every condition in its readable form.
        if (fail && totalVal || !fail && !totalVal) {
            StringBuilder sb = new StringBuilder();
            for (Condition cond : conditionsArr) {
                sb.append(cond).append(' ');
            }
            throw new TaskExecuteException(sb.toString());
        }
        runtime.log(TaskLog.LOG_DEBUG, "Conditions verified.");
    }

    public Boolean getFail() {
        return fail;
    }

    public void setFail(Boolean fail) {
        this.fail = fail;
    }

    public KeyValueVector getConditions() {
        return conditions;
    }

    public void setConditions(KeyValueVector conditions) {
        this.conditions = conditions;
    }

    /**
     * Parses each key/value pair in order; a value not matching COND_PATTERN, or one carrying an
     * unknown code, throws IllegalArgumentException.
     */
    static Condition[] kvvToConditions(KeyValueVector kvv) {
        Condition [] conditions = new Condition[kvv.size()];
        int numConditions = kvv.size();
        for (int i = 0; i < numConditions; i++) {
            conditions[i] = Condition.parse((String)kvv.keyAt(i), (String)kvv.valueAt(i));
        }
        return conditions;
    }

    /**
     * Inverse of kvvToConditions: keys become AND or OR, and values come from toValue in the same
     * string form that parse splits.
     */
    static KeyValueVector conditionsToKVV(Condition[] conditions) {
        KeyValueVector kvv = new KeyValueVector(conditions.length);
        for (Condition cond : conditions) {
            kvv.addKeyValue(cond.and ? "AND" : "OR", cond.toValue());
        }
        return kvv;
    }

    /**
     * code is the stored symbol and must match an alternative in COND_PATTERN; description labels
     * the editor's combo. That combo maps selections back by ordinal, so reordering constants
     * changes which operation each entry selects.
     */
    enum Operation {
        EQUALS("==", "=="),
        NOT_EQUALS("!=", "!="),
        CONTAINS("@=", "contains"),
        NOT_CONTAINS("@!=", "!contains"),
        MATCHES("~=", "matches"),
        NOT_MATCHES("~!=", "!matches"),
        GT(">", ">"),
        GTE(">=", ">="),
        LT("<", "<"),
        LTE("<=", "<=");
        private String code;
        private String description;
        private Operation(String code, String description) {
            this.code = code;
            this.description = description;
        }
        /**
         * Linear search by code, not by description: lookup("@=") gives CONTAINS, while
         * lookup("contains") throws.
         */
        public static Operation lookup(String rep) {
            for (Operation o : values()) {
                if (o.code.equals(rep)) {
                    return o;
                }
            }
            throw new IllegalArgumentException("no such operation: " + rep);
        }
        String getDescription() {
            return description;
        }
    }

    static final class Condition {
        static final Pattern COND_PATTERN;
        static {
            // Both (.*) groups are greedy, so the split uses the last separator-code-separator
            // run. In a_%_>=_%_5 the alternation backtracks from > to >= because _%_ must follow
            // the code.
            COND_PATTERN = Pattern.compile("(.*)_%_(==|!=|@=|@!=|~=|~!=|>|>=|<|<=)_%_(.*)");
        }
        boolean and;
        String lval;
        Operation op;
        String rval;

        Condition(boolean and, String lval, Operation op, String rval) {
            this.and = and;
            this.lval = lval;
            this.op = op;
            this.rval = rval;
        }

        static Condition parse(String key, String value) {
            // Any key other than exactly AND, including lowercase and, yields an OR condition.
            boolean and = "AND".equals(key);
            Matcher m = COND_PATTERN.matcher(value);
            if (!m.matches()) {
                throw new IllegalArgumentException("malformed value: " + value);
            }
            return new Condition(and, m.group(1), Operation.lookup(m.group(2)), m.group(3));
        }

        /**
         * Uses the operation code, not the description, so the result is the form COND_PATTERN
         * accepts.
         */
        String toValue() {
            StringBuilder sb = new StringBuilder();
            sb.append(lval).append("_%_").append(op.code).append("_%_").append(rval);
            return sb.toString();
        }

        /* Readable form of the condition.
         * For example: "and DATA != value"
         */
        @Override
        public String toString() {
            return String.format("%s %s %s %s", 
                    and ? "and" : "or",
                    lval.equals(DATA_MARKER) ? "DATA" : lval,
                    op.code,
                    rval);
        }
    }
}
