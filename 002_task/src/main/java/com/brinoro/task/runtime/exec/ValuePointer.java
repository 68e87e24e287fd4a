package com.brinoro.task.runtime.exec;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.runtime.TaskException;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Points at one parameter of a task bean, or one value of a key-value list parameter, whose value
 * is only known at run time. The data holds
 * literal Strings, VariableRefs and null entries, each null taking the next parameter generator value.
 */
public final class ValuePointer implements Serializable {
    /**
     * Transient, so a deserialized pointer keeps only data and index.
     */
    private final transient Object bean;
    private final transient Method writeMethod;
    private final Object[] data;
    private final int index;

    public ValuePointer(Object bean, Method writeMethod, Object[] data) {
        this.bean = bean;
        this.writeMethod = writeMethod;
        this.data = data;
        // -1 marks a pointer that goes through a setter.
        this.index = -1;
    }

    /** Points at the value of entry index of a key-value list parameter. */
    public ValuePointer(KeyValueVector vector, int index, Object[] data) {
        this.bean = vector;
        this.writeMethod = null;
        this.data = data;
        this.index = index;
    }

    public Object[] getData() {
        return data;
    }

    /** Converts the resolved value to the parameter's type and sets it on the bean. */
    public void applyValue(StringBuffer value) throws TaskException {
        // Without a setter this is a key-value entry, and the text is stored as a String with no
        // conversion.
        if (writeMethod == null) {
            ((KeyValueVector) bean).setValueAt(value.toString(), index);
            return;
        }
        Class<?> type = writeMethod.getParameterTypes()[0];
        try {
            writeMethod.invoke(bean, convert(value, type));
        } catch (InvocationTargetException e) {
            throw new TaskException("Setting " + writeMethod.getName() + " failed: " + e.getTargetException(), e.getTargetException());
        } catch (IllegalAccessException | RuntimeException e) {
            throw new TaskException("Setting " + writeMethod.getName() + " to '" + value + "' failed: " + e, e);
        }
    }

    /** A parameter value given as text, in the type of the bean property. */
    public static Object convert(CharSequence value, Class<?> type) {
        String s = value.toString();
        // String and Object get the text unchanged. Number and boolean text is trimmed first, so "
        // 42 " for int gives 42.
        if (type == String.class || type == Object.class) {
            return s;
        } else if (type == StringBuffer.class) {
            return new StringBuffer(s);
        } else if (type == Integer.class || type == int.class) {
            return Integer.valueOf(s.trim());
        } else if (type == Long.class || type == long.class) {
            return Long.valueOf(s.trim());
        } else if (type == Float.class || type == float.class) {
            return Float.valueOf(s.trim());
        } else if (type == Double.class || type == double.class) {
            return Double.valueOf(s.trim());
        } else if (type == Boolean.class || type == boolean.class) {
            // Only "true", in any case, gives true; any other text gives false.
            return Boolean.valueOf(s.trim());
        }
        // Any other property type fails with IllegalArgumentException.
        throw new IllegalArgumentException("unsupported parameter type " + type.getName());
    }
}
