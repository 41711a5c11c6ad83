package com.htc.zero.engine.jni;

/**
 * A visual signature of an image, comparable with another of the same kind.
 */
public interface ImageDescriptor {

	float distanceTo(ImageDescriptor that);

	int getSize();
}
