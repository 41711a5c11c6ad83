package com.htc.media.interfaces;

/**
 * The name the media sources and their callers give ReleaseListener.
 */
public interface c extends ReleaseListener {
}
