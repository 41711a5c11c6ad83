package com.htc.videoengine.interfaces;

/**
 * A node as the graph hands it out by id: its properties.
 */
public interface q extends IPropertyBag {
}
