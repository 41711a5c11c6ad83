package com.htc.media.interfaces;

/**
 * The name the media sources and their callers give SeekListener.
 */
public interface d extends SeekListener {
}
