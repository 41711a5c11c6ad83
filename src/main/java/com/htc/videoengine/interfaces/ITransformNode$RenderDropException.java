/*
 * Checked exception that IVisualTransformNode.transform can throw.
 */
package com.htc.videoengine.interfaces;

public class ITransformNode$RenderDropException extends Exception {
    private static final long serialVersionUID = -4771924794164199875L;   
}
