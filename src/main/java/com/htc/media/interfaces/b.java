package com.htc.media.interfaces;

/**
 * The name the media sources and their callers give PrepareListener.
 */
public interface b extends PrepareListener {
}
