package com.brinoro.task.api;

/**
 * Marker interface for tasks that can be interrupted if the
 * execution of a task takes too long.
 *
 */
public interface TimeoutCapable
{
}
