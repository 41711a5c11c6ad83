package com.htc.zero.modules.util;

import android.os.Bundle;

/**
 * Result type passed to both TaskCallback methods.
 */
public interface TaskResult<T> {
    /** Returns the result code of the task. */
    int getResult();
    /** Returns the value carried by this result. */
    T get();
    /** Returns the extra information about this result of the task. */
    Bundle getExtras();
}
