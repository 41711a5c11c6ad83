/*
 * Outcome states for a task result; UNKNOWN is the default.
 */
package com.htc.zeroediting.task;

public enum ZeroEngineResultCode {
    SUCCESS,
    UNKNOWN,
    ERROR
}
