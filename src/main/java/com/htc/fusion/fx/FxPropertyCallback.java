package com.htc.fusion.fx;

/**
 * Registered with FxPropertyManager under a property id; the native side calls it back.
 */
public interface FxPropertyCallback {
}
