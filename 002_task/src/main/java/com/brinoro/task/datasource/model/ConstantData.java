/*
 * Declares an empty interface with no methods, which classes can implement as a type tag.
 */
package com.brinoro.task.datasource.model;

public interface ConstantData
{
}
