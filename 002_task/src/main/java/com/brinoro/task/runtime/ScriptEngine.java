package com.brinoro.task.runtime;

import bsh.EvalError;
import bsh.Interpreter;

import java.util.Map;

/**
 * Shared BeanShell engine for exec conditions and global scripts.
 */
public final class ScriptEngine {
    /**
     * One shared engine, but each call makes its own Interpreter, so evaluations share no
     * variables.
     */
    private static final ScriptEngine INSTANCE = new ScriptEngine();

    private ScriptEngine() {
    }

    public static ScriptEngine getInstance() {
        return INSTANCE;
    }

    /**
     * Evaluates a boolean expression where each ${name} is replaced by the variable's value.
     */
    public boolean evalBoolean(String expression, Map<String, String> variables) throws EvalError {
        StringBuilder sb = new StringBuilder(expression);
        int start = sb.indexOf("${");
        while (start >= 0) {
            int end = sb.indexOf("}", start);
            // An unclosed ${ ends substitution, and the rest goes to BeanShell as written.
            if (end < 0) {
                break;
            }
            String value = variables.get(sb.substring(start + 2, end));
            if (value == null) {
                // A reference with no value fails before anything is evaluated.
                throw new EvalError("variable " + sb.substring(start, end + 1) + " has no value", null, null);
            }
            // Numbers are used as they are, anything else as a string literal.
            String literal = value.trim().matches("-?\\d+(\\.\\d+)?") ? value.trim()
                    : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
            sb.replace(start, end + 1, literal);
            // Scanning resumes after the inserted literal, so a value that itself holds ${ is not
            // substituted again. A value of " 5 " becomes 5, and a"b becomes "a\"b".
            start = sb.indexOf("${", start + literal.length());
        }
        Object result = new Interpreter().eval(sb.toString());
        // Any non-Boolean result, null included, is an EvalError.
        if (!(result instanceof Boolean)) {
            throw new EvalError("not a boolean expression: " + expression, null, null);
        }
        return ((Boolean) result).booleanValue();
    }

    /**
     * Runs a script in a new interpreter with the given objects bound by name.
     */
    public Object exec(String script, Map<String, Object> variables) throws EvalError {
        Interpreter interpreter = new Interpreter();
        for (Map.Entry<String, Object> entry : variables.entrySet()) {
            // Bound before eval, so the script sees each object under its map key.
            interpreter.set(entry.getKey(), entry.getValue());
        }
        return interpreter.eval(script);
    }
}
