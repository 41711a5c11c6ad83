package com.htc.media.interfaces;

/**
 * A stage of an audio filter chain: takes PCM bytes for one of its input pins at a time.
 *
 * @return true when the bytes were taken
 */
public interface IAudioFilter {
    boolean process(int pin, long time, byte[] buffer, int offset, int size);
}
