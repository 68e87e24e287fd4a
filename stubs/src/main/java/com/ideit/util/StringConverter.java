/*
 * Stand-in for the maker's com.ideit.util.StringConverter, which no registry serves: turns the
 * text of a bean property or task parameter into a value of the property's type.
 */
package com.ideit.util;

import java.lang.reflect.InvocationTargetException;

public final class StringConverter {

    private StringConverter() {
    }

    /**
     * The value of type for text: primitives as their wrappers, any other type through its
     * String constructor (String, StringBuffer, Integer, Boolean, ...).
     *
     * @throws NumberFormatException when the text is not a number of a numeric type
     * @throws IllegalArgumentException when the type cannot be made from text
     */
    public static Object convert(String text, Class<?> type) {
        if (type.isPrimitive()) {
            type = java.lang.invoke.MethodType.methodType(type).wrap().returnType();
        }
        try {
            return type.getConstructor(String.class).newInstance(text);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof IllegalArgumentException) throw (IllegalArgumentException) e.getCause();
            throw new IllegalArgumentException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't convert text to " + type.getName());
        }
    }
}
