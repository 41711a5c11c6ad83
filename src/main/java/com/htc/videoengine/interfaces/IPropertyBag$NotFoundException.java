/*
 * Checked exception that IVisualTransformNode.transform can throw.
 */
package com.htc.videoengine.interfaces;

public class IPropertyBag$NotFoundException extends Exception {
    private static final long serialVersionUID = 6782714615200914125L;   
}
