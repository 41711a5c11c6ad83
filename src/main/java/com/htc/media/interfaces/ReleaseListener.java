package com.htc.media.interfaces;

/**
 * Told when a media source has released its decoder.
 */
public interface ReleaseListener {
    public void onRelease();
}
