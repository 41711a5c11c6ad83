/*
 * Stand-in for com.htc.videoengine.GLHelper10, the EGL10 variant of GLHelper used below API 17.
 * Same stand-in behaviour as GLHelper.
 */
package com.htc.videoengine;

class GLHelper10 extends GLHelper {
}
