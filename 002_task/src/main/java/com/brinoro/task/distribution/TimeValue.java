package com.brinoro.task.distribution;

import java.io.Serializable;

/**
 * Parameters of this type are edited and shown as times.
 */
public interface TimeValue extends Serializable {
    // Marker type for parameters that hold a time value.
}
