/*
 * Integer-keyed property store; each getter returns the caller's defaultValue as fallback.
 */
package com.htc.videoengine.interfaces;

public interface IPropertyBag {
    Object getObject(int key, Object defaultValue);    
    boolean getBoolean(int key, boolean defaultValue);
    long getLong(int key, long defaultValue);
    
    void setProperty(int key, Object value);
    void removeProperty(int key);
}
