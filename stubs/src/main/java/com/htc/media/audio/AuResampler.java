/*
 * Stand-in for com.htc.media.audio.AuResampler, the native sample-rate converter of the device's
 * media library: it converts 16-bit PCM frames by nearest-sample picking and hands them on to the
 * connected filter.
 */
package com.htc.media.audio;

import com.htc.media.interfaces.IAudioFilter;

public class AuResampler implements IAudioFilter {

    private final int mInputRate;
    private final int mOutputRate;
    private final int mFrameSize;
    private IAudioFilter mOutput;
    private int mOutputPin;

    /**
     * Any channel count other than 1 gives the same two-byte-per-channel frame math, with no check
     * on rates of zero.
     */
    public AuResampler(int inputRate, int outputRate, int channelCount) {
        mInputRate = inputRate;
        mOutputRate = outputRate;
        mFrameSize = 2 * channelCount;
    }

    public int addInputPin() {
        return 0;
    }

    public void connectOuputFilter(IAudioFilter filter, int pin) {
        mOutput = filter;
        mOutputPin = pin;
    }

    /**
     * Empty: each process call converts and passes on its buffer whole, so nothing is held to
     * flush.
     */
    public void flush() {
    }

    public void release() {
        mOutput = null;
    }

    @Override
    public boolean process(int pin, long time, byte[] buffer, int offset, int size) {
        int inFrames = size / mFrameSize;
        int outFrames = (int) ((long) inFrames * mOutputRate / mInputRate);
        byte[] out = new byte[outFrames * mFrameSize];
        for (int i = 0; i < outFrames; i++) {
            int from = (int) ((long) i * mInputRate / mOutputRate);
            System.arraycopy(buffer, offset + from * mFrameSize, out, i * mFrameSize, mFrameSize);
        }
        return mOutput == null || mOutput.process(mOutputPin, time, out, 0, out.length);
    }
}
