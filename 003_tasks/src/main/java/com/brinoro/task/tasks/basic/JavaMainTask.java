/*
 * Runs the public static main(String[]) of a class named at run time, inside the current JVM.
 * execute resolves the class and its main, builds the argument array from the values of argVector,
 * and sets system properties. It then optionally prints the call and invokes main reflectively. A
 * missing class, a missing or non-static main, or an exception thrown by main each ends in
 * TaskExecuteException.
 */
package com.brinoro.task.tasks.basic;

import com.brinoro.task.api.KeyValueVector;
import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.api.TaskResultHandler;
import com.brinoro.task.api.TaskRuntime;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class JavaMainTask implements Task {

    private String         clazzName;
    /**
     * Only the values are used, in order, as main's arguments; the keys are ignored. argVector and
     * properties must be non-null, since execute calls size() on both.
     */
    private KeyValueVector argVector;
    private KeyValueVector properties;
    private Boolean         verbose;

    /**
     * Executes <code>clazzName.main(args)</code>.
     */
    public void execute(TaskRuntime runtime, TaskResultHandler resultHandler) throws TaskExecuteException {

        Class clazz = getClazz(clazzName);
        if (clazz == null) {
            throw new TaskExecuteException("Class not found: " + clazzName); 
        }
        
        Method method = getMainMethod(clazz);
        if (method == null) {
            throw new TaskExecuteException(clazzName + " does not have a main()");
        }

        // Setup arguments
        String[] args = new String[argVector.size()];
        for (int i=0; i<args.length; i++) {
            args[i] = (String) argVector.valueAt(i);
        }   

        // Setup additional system properties
        int numProps = properties.size();
        // These are set with System.setProperty, so they stay in place for the whole JVM after the
        // task ends. They also overwrite any existing values under the same keys.
        for (int i=0; i<numProps; i++) {
            System.setProperty((String) properties.keyAt(i), (String) properties.valueAt(i));    
        }
        
        // The array is wrapped in an Object[] so that invoke passes it as main's single String[]
        // parameter. The null receiver works because main was checked to be static.
        try {

            // verbose is unboxed here and must not be null. For args {"a", "b"} and a class Foo,
            // this prints: Executing Foo.main("a", "b").
            if (verbose) {
                System.out.print("Executing " + clazzName + ".main(");
                for (int i=0; i<args.length; i++) {
                    System.out.print("\"" + args[i] + "\"" );
                    if (i +1 < args.length) {
                        System.out.print(", ");
                    }
                }
                System.out.println(")");
            }
             
            // invoke static main directly
            method.invoke(null, new Object[] { args });

        } catch (IllegalAccessException iae) {
            // Shouldn't get here now when we've checked for public/static
            throw new TaskExecuteException("Could not access main method.", iae);

        } catch (InvocationTargetException ite) {
            // Main method may throw an exception - pass on
            throw new TaskExecuteException("Main method failed.", ite.getTargetException());
        }
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }
    public String getClazzName() {
        return clazzName;
    }

    public void setArgVector(KeyValueVector argVector) {
        this.argVector = argVector;
    }
    public KeyValueVector getArgVector() {
        return argVector;
    }

    public void setProperties(KeyValueVector properties) {
        this.properties = properties;
    }
    public KeyValueVector getProperties() {
        return properties;
    }

    public void setIsVerbose(Boolean verbose) {
        this.verbose = verbose;
    }
    public Boolean getIsVerbose() {
        return verbose;
    }

    private Class getClazz(String clazzName) {

        try {
            Class clazz = Class.forName(clazzName);
            return clazz;

        } catch (ClassNotFoundException ignored) {}

        return null;
    }

    private Method getMainMethod(Class clazz) {

        Method method;
        try {
            // getMethod finds only public methods, including inherited ones, so a non-public main
            // also leads to null.
            method = clazz.getMethod("main", String[].class);
        } catch (NoSuchMethodException nsme) {
            return null;
        }

        // main must be static
        if ((method.getModifiers() & Modifier.STATIC) == 0) {
            return null;
        }

        return method;
    }
}
