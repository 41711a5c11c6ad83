/*
 * Stand-in for com.htc.media.audio.AudioEffect, a native audio filter of the device's media
 * library: it scales 16-bit PCM by a fade gain over its time window and hands the samples on to the
 * connected filter.
 */
package com.htc.media.audio;

import com.htc.media.interfaces.IAudioFilter;

public class AudioEffect implements IAudioFilter {

    public enum EffectType {
        None, FadeIn, FadeOut
    }

    private final long mBeginTime;
    private final long mDuration;
    private final EffectType mType;
    private IAudioFilter mOutput;
    private int mOutputPin;

    private AudioEffect(long beginTime, long duration, EffectType type) {
        mBeginTime = beginTime;
        mDuration = duration;
        mType = type;
    }

    /**
     * Times are in microseconds.
     */
    public static AudioEffect create(long beginTime, long duration, EffectType type, int sampleRate,
            int channelCount) {
        return new AudioEffect(beginTime, duration, type);
    }

    public int addInputPin() {
        return 0;
    }

    public void connectOuputFilter(IAudioFilter filter, int pin) {
        mOutput = filter;
        mOutputPin = pin;
    }

    public void flush() {
    }

    @Override
    public boolean process(int pin, long time, byte[] buffer, int offset, int size) {
        float progress = mDuration > 0 ? Math.min(1f, Math.max(0f, (time - mBeginTime) / (float) mDuration)) : 1f;
        float gain = mType == EffectType.FadeOut ? 1f - progress : (mType == EffectType.FadeIn ? progress : 1f);
        if (gain != 1f) {
            for (int i = offset; i + 1 < offset + size; i += 2) {
                int sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
                sample = (int) (sample * gain);
                buffer[i] = (byte) sample;
                buffer[i + 1] = (byte) (sample >> 8);
            }
        }
        return mOutput == null || mOutput.process(mOutputPin, time, buffer, offset, size);
    }
}
