package com.brinoro.task.runtime;

/**
 * Class loader for task classes. Task classes are looked up on the class path (TaskFileChecker
 * only accepts classes found there), so this loader delegates to the loader of the runtime.
 */
public class TaskClassLoader extends ClassLoader {

    public TaskClassLoader() {
        // Defines no classes of its own, so every lookup goes to the runtime's loader.
        super(TaskClassLoader.class.getClassLoader());
    }

    /** Whether the loaded task classes are stale and a new loader should be made. */
    public boolean shouldReload() {
        // Always false, so a loader once made is kept.
        return false;
    }
}
